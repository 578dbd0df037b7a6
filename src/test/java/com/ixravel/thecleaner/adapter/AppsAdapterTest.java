package com.ixravel.thecleaner.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.StorageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAdapterTest {

    @Test
    public void theRecycledNoRecordsRowShowsTheFirstAppOnceTheListFills() {
        Context context = RuntimeEnvironment.getApplication();
        List<StorageApp> apps = new ArrayList<>();
        AppsAdapter adapter = new AppsAdapter(context, apps, null);
        ListView list = new ListView(context);
        View noRecords = adapter.getView(0, null, list);

        StorageApp notes = new StorageApp();
        notes.setName("Notes");
        notes.setPkgName("com.example.notes");
        apps.add(notes);
        View row = adapter.getView(0, noRecords, list);

        assertEquals("Notes", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
