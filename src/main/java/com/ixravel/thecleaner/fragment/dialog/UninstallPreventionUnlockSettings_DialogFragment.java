/*
 * Information dialog without a title, whose single button dismisses it; it reports its screen name
 * to analytics when its view is created.
 */
package com.ixravel.thecleaner.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;

public class UninstallPreventionUnlockSettings_DialogFragment extends BaseDialog implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.sendScreenName("Uninstall Prevention Unlock Settings Info");
        View contentView = inflater.inflate(R.layout.fragment_trying_to_unlock_settings_dialog,
                container, false);
        // Requested before the dialog's content is set, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Button dimissButton = (Button) contentView.findViewById(R.id.add_unlock_settings_button_done_id);
        dimissButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only the done button is registered with this listener, so any click that arrives here
        // closes the dialog.
        dismiss();
    }
}
