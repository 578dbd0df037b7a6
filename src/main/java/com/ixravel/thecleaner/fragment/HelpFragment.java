/*
 * Shows a help dialog listing question and answer string resources for one app section, picked by
 * the int "tab" argument. onCreateView fills a HelpData array with resource IDs for that tab and
 * sets the section title, then hands the array to HelpAdapter. The adapter binds each pair into a
 * list row that cannot be clicked. Tapping the title closes the dialog through the host activity's
 * back handling, and on tablets the dialog window is resized each time the fragment resumes.
 */
package com.ixravel.thecleaner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.MainActivity;

public class HelpFragment extends DialogFragment implements View.OnClickListener {

    /**
     * String resource ID for the heading; every case of the tab switch sets it before use.
     */
    private int titleResId;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        // Arguments must be set before the view is created, since they are read without a null
        // check; a missing "tab" key reads as 0.
        int tab = getArguments().getInt("tab");

        if (MainActivity.isTablet(getActivity())) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The heading view also serves as the close control.
        rootView.findViewById(R.id.help).setOnClickListener(this);

        TextView titleView = (TextView) rootView.findViewById(R.id.help);
        ListView view = (ListView) rootView.findViewById(R.id.listtext);
        HelpAdapter adapter;
        HelpData[] dataList;

        // Tabs 1 to 3 each get three entries and tab 4 gets seven; any other value, such as 0 from
        // a missing key, shows the same content as tab 1.
        switch (tab) {

            case 1:
                // Each slot is filled with an empty HelpData first, because new HelpData[3] holds
                // only nulls.
                dataList = new HelpData[3];
                for (int i = 0; i < 3; i++)
                    dataList[i] = new HelpData();

                dataList[0].question = R.string.question1_mem;
                dataList[0].answer = R.string.answer1_mem;
                dataList[1].question = R.string.question2_mem;
                dataList[1].answer = R.string.answer2_mem;
                dataList[2].question = R.string.question3_mem;
                dataList[2].answer = R.string.answer3_mem;

                titleResId = R.string.memory_booster;
                break;

            case 2:
                dataList = new HelpData[3];
                for (int i = 0; i < 3; i++)
                    dataList[i] = new HelpData();

                dataList[0].question = R.string.question1_stor;
                dataList[0].answer = R.string.answer1_stor;
                dataList[1].question = R.string.question2_stor;
                dataList[1].answer = R.string.answer2_stor;
                dataList[2].question = R.string.question3_stor;
                dataList[2].answer = R.string.answer3_stor;

                titleResId = R.string.storage_cleaner;
                break;

            case 3:
                dataList = new HelpData[3];
                for (int i = 0; i < 3; i++)
                    dataList[i] = new HelpData();

                dataList[0].question = R.string.question1_apps;
                dataList[0].answer = R.string.answer1_apps;
                dataList[1].question = R.string.question2_apps;
                dataList[1].answer = R.string.answer2_apps;
                dataList[2].question = R.string.question3_apps;
                dataList[2].answer = R.string.answer3_apps;

                titleResId = R.string.app_uninstaller;
                break;

            case 4:
                // The array length must match the seven pairs assigned below, or the adapter meets
                // a HelpData whose IDs are still 0.
                dataList = new HelpData[7];
                for (int i = 0; i < 7; i++)
                    dataList[i] = new HelpData();

                dataList[0].question = R.string.question1_lock;
                dataList[0].answer = R.string.answer1_lock;
                dataList[1].question = R.string.question2_lock;
                dataList[1].answer = R.string.answer2_lock;
                dataList[2].question = R.string.question3_lock;
                dataList[2].answer = R.string.answer3_lock;
                dataList[3].question = R.string.question4_lock;
                dataList[3].answer = R.string.answer4_lock;
                dataList[4].question = R.string.question5_lock;
                dataList[4].answer = R.string.answer5_lock;
                dataList[5].question = R.string.question6_lock;
                dataList[5].answer = R.string.answer6_lock;
                dataList[6].question = R.string.question7_lock;
                dataList[6].answer = R.string.answer7_lock;

                titleResId = R.string.app_locker;

                break;

            default:
                // Same entries and title as case 1.
                dataList = new HelpData[3];
                for (int i = 0; i < 3; i++)
                    dataList[i] = new HelpData();

                dataList[0].question = R.string.question1_mem;
                dataList[0].answer = R.string.answer1_mem;
                dataList[1].question = R.string.question2_mem;
                dataList[1].answer = R.string.answer2_mem;
                dataList[2].question = R.string.question3_mem;
                dataList[2].answer = R.string.answer3_mem;

                titleResId = R.string.memory_booster;
                break;
        }

        // setText with an int takes it as a string resource ID.
        titleView.setText(titleResId);
        adapter =
                new HelpAdapter(getActivity(), R.layout.list_item_help, dataList);
        view.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.isTablet(getActivity())) {
            // Same tablet sizing as the gift dialog: 800 by 1000 pixels, applied on each resume.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = 800;
            params.height = 1000;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help:
                getActivity().onBackPressed();
                break;
        }
    }


    /**
     * Inner, non-static class, so each adapter holds a reference to its fragment; rows reuse views
     * through a DataHolder tag.
     */
    public class HelpAdapter extends ArrayAdapter<HelpData> {
        final Context context;
        private final int layoutResId;
        /**
         * Kept alongside the superclass copy; getView reads items through getItem instead.
         */
        HelpData data[] = null;

        public HelpAdapter(Context context, int layoutResourceId,
                           HelpData[] data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.data = data;
        }


        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps and selection on the list have no effect.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            DataHolder holder;

            HelpData currentItem = (HelpData) getItem(position);

            // A row is inflated only when no recycled view is offered; its two TextViews are
            // cached in a DataHolder tag so reuse skips findViewById.
            if (row == null) {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the layout params on the row's root in XML
                // are not applied.
                row = mInflater.inflate(layoutResId, null);

                holder = new DataHolder();
                holder.questionView = (TextView) row
                        .findViewById(R.id.question1);
                holder.answerView = (TextView) row.findViewById(R.id.answer1);

                row.setTag(holder);
            } else {
                holder = (DataHolder) row.getTag();
            }

            // Both values are resource IDs, so setText looks up the localized strings.
            holder.questionView.setText(currentItem.question);
            holder.answerView.setText(currentItem.answer);

            return row;
        }

        /**
         * Caches the two text views of one row between reuses.
         */
        public class DataHolder {
            TextView questionView;
            TextView answerView;
        }

    }

    /**
     * Holds two string resource IDs, not text; both are 0 until assigned.
     */
    public class HelpData {
        public int question;
        public int answer;
    }

}
