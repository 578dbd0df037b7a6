/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), an outside service. No
 * container can be downloaded here, so a load always yields the default container, read from the
 * raw resource that the caller names (a JSON object of key to value).
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class TagManager {

    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(final String containerId,
            final int defaultContainerResourceId) {
        return new PendingResult<>(new Callable<ContainerHolder>() {
            @Override
            public ContainerHolder call() throws Exception {
                InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
                try {
                    String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    return new ContainerHolder(new Container(json));
                } finally {
                    in.close();
                }
            }
        });
    }
}
