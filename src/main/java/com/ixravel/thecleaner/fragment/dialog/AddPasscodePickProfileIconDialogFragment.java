/*
 * Asks whether an app should be protected with a passcode. On Done it saves the app as a checked
 * HexlockApp built from its label, package name and first install time. getNewInstance sets the
 * label and package on the instance, and they survive recreation through onSaveInstanceState and
 * onCreateView. Done, Cancel and cancelling the dialog all end in dismissAndFinish, which clears
 * the AppDetectorService passcode-dialog flag, dismisses the dialog and closes the host activity
 * without a transition.
 */
package com.ixravel.thecleaner.fragment.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.HexlockApp;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.service.AppDetectorService;
import com.ixravel.thecleaner.util.AnalyticsUtils;

public class AddPasscodePickProfileIconDialogFragment extends BaseDialog {

    private String packageName;
    private String appLabel;
    private TextView doneButton;

    /**
     * Fields are set directly, not through arguments; onSaveInstanceState writes them and
     * onCreateView reads them back on recreation.
     */
    public static AddPasscodePickProfileIconDialogFragment getNewInstance (String appLabel, String packageName) {
        AddPasscodePickProfileIconDialogFragment instance = new AddPasscodePickProfileIconDialogFragment();
        instance.packageName = packageName;
        instance.appLabel = appLabel;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps what getNewInstance
            // set.
            packageName = savedInstanceState.getString("package_name_key", packageName);
            appLabel = savedInstanceState.getString("app_label_key", appLabel);
        }
        AnalyticsUtils.sendScreenName("Add Just Installed App To Locker");
        View view = inflater.inflate(R.layout.fragment_addpasscode_profileicon_dialog, container, false);
        // requestFeature must run before the dialog's content is set, and DialogFragment sets it
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        doneButton = (TextView) view.findViewById(R.id.fragment_addpasscode_profileicon_doneBtn_id);
        doneButton.setEnabled(true);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getActivity().getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException if the package is not installed;
                    // then nothing is saved, but the dialog still closes below.
                    HexlockApp hexlockApp = new HexlockApp(appLabel, packageName, pm.getPackageInfo(packageName, 0).firstInstallTime);
                    hexlockApp.setChecked(true);
                    HexlockPersistenceManager.updateApp(getActivity(), hexlockApp);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                dismissAndFinish();
                AnalyticsUtils.sendEvent("ui", "click", "add_installed_app_to_locker");
            }
        });

        TextView title = (TextView) view.findViewById(R.id.fragment_addpasscode_profileicon_titleTxtView);
        // The title keeps its layout text and appends the question, so for the label Mail it reads
        // as layout text, protect text, a space, Mail, a space, then passcode text.
        StringBuilder sb = new StringBuilder(title.getText());
        sb.append(getResources().getString(R.string.would_you_like_to_protect)).
                append(" ").append(appLabel).append(" ").
                append(getResources().getString(R.string.with_passcode));
        title.setText(sb.toString());

        TextView cancelBtn = (TextView) view.findViewById(R.id.fragment_addpasscode_profileicon_cancelBtn_id);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish();
            }
        });
        return view;
    }

    /**
     * Shared by Done, Cancel and onCancel, so every way out resets the service flag and closes the
     * activity.
     */
    private void dismissAndFinish() {
        AppDetectorService.setPasscodeDialog(false);
        dismiss();
        getActivity().finish();
        // Zero for both animations, called right after finish, removes the activity's exit
        // transition.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with Back, takes the same exit path as the buttons.
        super.onCancel(dialog);
        dismissAndFinish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("package_name_key", packageName);
        outState.putString("app_label_key", appLabel);
    }

    /**
     * doneButton is assigned in onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    public void enableDoneButton(boolean state) {
        doneButton.setEnabled(state);
    }
}
