package com.ixravel.thecleaner.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.util.PreferencesConstants;

/**
 * Announces the free theme (Cyber, which MainActivity grants) and lets the user wear it: activate
 * stores the skin and asks the host (an IRestart) to restart; the title closes it.
 */
public class FreeThemeFragment extends DialogFragment implements View.OnClickListener {

    public static FreeThemeFragment newInstance() {
        return new FreeThemeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_theme, container, false);
        BaseActivity activity = (BaseActivity) getActivity();
        ((TextView) view.findViewById(R.id.message)).setText(getString(R.string.free_theme_message,
                activity.getThemeName(PreferencesConstants.SKIN_COLOR_A)));
        view.findViewById(R.id.title).setOnClickListener(this);
        view.findViewById(R.id.activate).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Only an owned theme is worn.
        if (v.getId() == R.id.activate && activity.hasATheme()) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt(PreferencesConstants.SKIN_COLOR, PreferencesConstants.SKIN_COLOR_A).commit();
            ((IRestart) activity).restartTheActivity();
        } else if (getShowsDialog()) {
            dismiss();
        } else {
            activity.finish();
        }
    }
}
