package com.ixravel.thecleaner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.adapter.AppsAdapter;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.AppCache;
import com.ixravel.thecleaner.lib.AppMemory;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.lib.StorageCleanerManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.PreferencesConstants;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.activity.GameBoosterMainActivity;

/**
 * The memory (type 10) and storage (type 11) tabs of MainActivity. A tap on the pie scans: the
 * running apps and the memory in use, or the app caches and the Download folder against the used
 * storage. The user checks what to clean; clean stops the checked apps (every launchable user app
 * when no process can be read, as the widget does) or deletes the checked caches and downloads.
 * Each clean is counted and kept in a four-entry history of dates and sizes. The memory tab also
 * opens the game booster.
 */
public class CleanerFragment extends Fragment implements View.OnClickListener, AppsAdapter.IAppChecked {

    public static final int TYPE_MEMORY = 10;
    public static final int TYPE_STORAGE = 11;

    private boolean memory;
    private HoloCircularProgressBar pieChart;
    private ListView listView;
    private View cleanButton;
    private TextView boosterView;
    private List<? extends App> apps;
    /** The memory or storage in use, and the device's memory. */
    private long used;
    private long memorySize;
    private boolean working;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memory = getArguments() == null || getArguments().getInt(MainActivity.TYPE, TYPE_MEMORY) == TYPE_MEMORY;
        View view = inflater.inflate(R.layout.cleaner_fragment_content, container, false);
        pieChart = (HoloCircularProgressBar) view.findViewById(R.id.pi_chart);
        pieChart.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.desc)).setText(memory ? R.string.memory_desc : R.string.storage_desc);
        listView = (ListView) view.findViewById(R.id.listView);
        cleanButton = view.findViewById(R.id.cleaner_clean);
        cleanButton.setOnClickListener(this);
        boosterView = (TextView) view.findViewById(R.id.booster);
        boosterView.setOnClickListener(this);
        boosterView.setVisibility(memory ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selected();
        // On the first launch the pie pulses to draw the first tap. It takes taps until one
        // starts a scan, and again once that scan or a clean is over.
        if (getArguments() != null && getArguments().getBoolean("firstRun")) {
            pieChart.startBlinging();
        }
        pieChart.setShouldDispatchToucheEvent(true);
    }

    /**
     * The tab was shown: the game count may have come in since.
     */
    public void selected() {
        if (boosterView != null) {
            boosterView.setText(getString(R.string.game_booster, MainActivity.NUMBER_OF_GAMES_BOOSTER));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == pieChart) {
            AnalyticsUtils.sendUIClickEvent(getActivity(), memory ? "scan_memory" : "scan_storage");
            scan();
        } else if (v == cleanButton) {
            AnalyticsUtils.sendUIClickEvent(getActivity(), memory ? "clean_memory" : "clean_storage");
            clean();
        } else if (v == boosterView) {
            startActivity(new Intent(getActivity(), GameBoosterMainActivity.class).putExtra("fromCleaner", true));
        }
    }

    @Override
    public void appChecked(App app) {
        // The storage widget reads the downloads choice per kind; the Downloads row sets them all.
        if (getString(R.string.downloads).equals(app.getPackageName())) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean(PreferencesConstants.DOWNLOADS_PICTURES_CHECKED, app.isChecked())
                    .putBoolean(PreferencesConstants.DOWNLOADS_VIDEOS_CHECKED, app.isChecked())
                    .putBoolean(PreferencesConstants.DOWNLOADS_MUSIC_CHECKED, app.isChecked())
                    .putBoolean(PreferencesConstants.DOWNLOADS_OTHERS_CHECKED, app.isChecked()).commit();
        }
        showRecoverable();
    }

    public void scan() {
        if (working || getView() == null) {
            return;
        }
        working = true;
        ((BaseActivity) getActivity()).onScanButtonClicked();
        cleanButton.setEnabled(false);
        listView.setVisibility(View.GONE);
        pieChart.setText(getString(R.string.scanning));
        pieChart.setSecondaryText(getString(R.string.three_dots));
        pieChart.startInfiniteSpin();
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<? extends App>>() {
            private long inUse;
            private long size;

            @Override
            protected List<? extends App> doInBackground(Void... params) {
                if (memory) {
                    MemoryManager.MemoryState state = MemoryManager.getMemoryState(context);
                    inUse = state.getUsedSize();
                    size = state.getTotalSize();
                    return MemoryManager.getRunningAppsMemory(context);
                }
                inUse = StorageCleanerManager.getStorageState().getUsedSize();
                List<AppCache> caches = StorageCleanerManager.computeAppsCacheSize(context);
                // The Download folder is one more entry, which stays unchecked unless the user
                // checked it.
                AppCache downloads = new AppCache();
                downloads.setName(context.getString(R.string.downloads));
                downloads.setPkgName(context.getString(R.string.downloads));
                downloads.setCacheSize(StorageCleanerManager.getDownloads().total);
                downloads.setChecked(PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(downloads.getClass().getSimpleName() + downloads.getPackageName(), false));
                caches.add(downloads);
                return caches;
            }

            @Override
            protected void onPostExecute(List<? extends App> result) {
                working = false;
                AnalyticsUtils.sendEvent(context, "service", "scan", memory ? "memory" : "storage",
                        (long) result.size());
                if (!isAdded()) {
                    return;
                }
                apps = result;
                used = inUse;
                memorySize = size;
                listView.setAdapter(new AppsAdapter(getActivity(), result, CleanerFragment.this));
                listView.setVisibility(View.VISIBLE);
                pieChart.stopAnimation();
                pieChart.setShouldDispatchToucheEvent(true);
                showRecoverable();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Memory shows what is in use, since stopping apps frees it; storage shows what the checked
     * entries hold.
     */
    private void showRecoverable() {
        long recoverable = 0;
        for (App app : apps) {
            if (app.isChecked()) {
                recoverable += app.getDisplayedSize();
            }
        }
        long shown = memory ? used : recoverable;
        long whole = memory ? memorySize : StorageCleanerManager.getTotalUsedStorage(recoverable, used);
        pieChart.setText(Formatter.formatShortFileSize(getActivity(), shown));
        pieChart.setSecondaryText(getString(R.string.recoverable));
        pieChart.setProgress(whole > 0 ? Math.min(1f, (float) shown / whole) : 0f);
        cleanButton.setEnabled(!working && (memory || recoverable > 0));
    }

    @SuppressWarnings("unchecked")
    private void clean() {
        if (working || apps == null) {
            return;
        }
        working = true;
        ((BaseActivity) getActivity()).onCleanButtonClicked();
        cleanButton.setEnabled(false);
        pieChart.startInfiniteSpin();
        final Context context = getActivity().getApplicationContext();
        final List<? extends App> chosen = new ArrayList<>(apps);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long freed = 0;
                if (memory) {
                    long available = MemoryManager.getAvailableMemory(context);
                    if (chosen.isEmpty()) {
                        MemoryManager.killApps(context);
                    } else {
                        MemoryManager.killApps(context, (List<AppMemory>) chosen);
                    }
                    return Math.max(0, MemoryManager.getAvailableMemory(context) - available);
                }
                String downloads = context.getString(R.string.downloads);
                for (AppCache app : (List<AppCache>) chosen) {
                    if (!app.isChecked()) {
                        continue;
                    }
                    if (downloads.equals(app.getPackageName())) {
                        StorageCleanerManager.deleteDownloads();
                    } else {
                        StorageCleanerManager.clearAppCache(context, app.getPackageName());
                    }
                    freed += app.getCacheSize();
                }
                return freed;
            }

            @Override
            protected void onPostExecute(Long freed) {
                working = false;
                recordClean(context, memory, freed);
                AnalyticsUtils.sendEvent(context, "service", "clean", memory ? "memory" : "storage", freed);
                if (!isAdded()) {
                    return;
                }
                apps = null;
                listView.setVisibility(View.GONE);
                pieChart.stopAnimation();
                pieChart.setShouldDispatchToucheEvent(true);
                pieChart.setProgress(0f);
                pieChart.setText(Formatter.formatShortFileSize(getActivity(), freed));
                pieChart.setSecondaryText(getString(R.string.freed));
                ((BaseActivity) getActivity()).onCleanFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts the clean and puts it first in its history, whose four entries each move one down.
     */
    static void recordClean(Context context, boolean memory, long size) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String count = memory ? PreferencesConstants.NUMBER_OF_CLEANES_MEMORY : PreferencesConstants.NUMBER_OF_CLEANES_STORAGE;
        String date = memory ? "clean_date_m_" : "clean_date_s_";
        String cleaned = memory ? "cleaned_size_m_" : "cleaned_size_s_";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(count, preferences.getLong(count, 0) + 1);
        for (int i = 3; i > 0; i--) {
            if (preferences.contains(date + (i - 1))) {
                editor.putLong(date + i, preferences.getLong(date + (i - 1), 0));
                editor.putLong(cleaned + i, preferences.getLong(cleaned + (i - 1), 0));
            }
        }
        editor.putLong(date + 0, System.currentTimeMillis());
        editor.putLong(cleaned + 0, size);
        editor.commit();
    }

    /**
     * Sets a view's alpha, 0 to 255, where View.setAlpha is missing (before API 11).
     */
    public static void onSetAlpha(int alpha, View view) {
        AlphaAnimation animation = new AlphaAnimation(alpha / 255f, alpha / 255f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
