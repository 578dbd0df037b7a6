/*
 * Backs a RecyclerView of installed apps, each row with the app icon, its name and a switch
 * showing whether the app is locked. Tapping a row flips the switch and the App's checked flag,
 * sends an analytics event and saves the app through HexlockPersistenceManager. It then tells the
 * optional state listener, the locked counter and the optional checked listener, in that order.
 * When headerHidden is false, position 0 is kept free and positions are shifted by one in binding,
 * ids and counts.
 */
package com.ixravel.thecleaner.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.fragment.dialog.UninstallPreventionUnlockSettings_DialogFragment;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;

import java.util.List;

public class LockItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<App> apps;
    private Context context;

    /**
     * With true, adapter positions equal list indexes. With false, one extra position comes first:
     * three apps give four positions, and position 2 binds apps.get(1).
     */
    private boolean headerHidden = true;
    OnAppsLockedCounter lockedCounter;
    private final IAppChecked checkedListener;
    private OnAppItemStateChangeListener stateChangeListener;


    public LockItemAdapter(Context context, List<App> apps, OnAppsLockedCounter lockedCounter, IAppChecked checkedListener) {
        this.apps = apps;
        this.context = context;
        this.checkedListener = checkedListener;
        // The state listener comes from the context only when the context implements the
        // interface; otherwise it stays null and is skipped on taps.
        if (context instanceof OnAppItemStateChangeListener)
            this.stateChangeListener = (OnAppItemStateChangeListener) context;
        this.lockedCounter = lockedCounter;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_hexlock, parent, false);
        return new LockItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final App app = apps.get(headerHidden ? position : position - 1);

        final LockItemViewHolder viewHolder = (LockItemViewHolder) holder;
        // Holders are recycled, so visibility and alpha are set on every bind rather than kept
        // from an earlier row.
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.name.setText(app.getName());
        viewHolder.checkBox.setChecked(app.isChecked());
        try {
            viewHolder.icon.setImageDrawable(context.getPackageManager()
                    .getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        viewHolder.checkBox.setChecked(app.isChecked());

        // For Android 5.0 and up with uninstall prevention enabled, the lock for the Settings app can't be disabled here
        if (app.getPackageName().equals("com.android.settings")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && HexlockPersistenceManager.isUninstallPrevented(context)
                ) {
            // On Android 5.0 and later with uninstall prevention on, the Settings row is dimmed to
            // 20% opacity and a tap opens a dialog instead of flipping the switch. The dialog only
            // shows when the context is a BaseActivity.
            viewHolder.checkBox.setAlpha(.2f);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UninstallPreventionUnlockSettings_DialogFragment dialogFragment;
                    dialogFragment = new UninstallPreventionUnlockSettings_DialogFragment();
                    if (context instanceof BaseActivity) {
                        dialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "dialog_unlock_settings");
                    }
                }
            });
        } else {
            // Full opacity restores a recycled holder that last showed the dimmed Settings row.
            viewHolder.checkBox.setAlpha(1f);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked;
                    if (!viewHolder.checkBox.isChecked()) {
                        isChecked = true;
                    } else {
                        isChecked = false;
                    }
                    viewHolder.checkBox.setChecked(isChecked);
                    if (isChecked) {
                        AnalyticsUtils.sendEvent(
                                "applock_service", "click", "lock " + app.getPackageName()
                        );
                    } else {
                        AnalyticsUtils.sendEvent(
                                "applock_service", "click", "unlock " + app.getPackageName()
                        );
                    }
                    // The App flag is flipped on its own rather than copied from the switch; the
                    // two agree because the switch was bound from the app.
                    app.setChecked(!app.isChecked());
                    HexlockPersistenceManager.updateApp(context, app);
                    if (stateChangeListener != null)
                        stateChangeListener.onAppItemStateChange();
                    // lockedCounter is called without a null check, so a non-null counter must be
                    // passed for row taps to work.
                    lockedCounter.animateCounter();
                    if (checkedListener != null)
                        checkedListener.appChecked(app);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the hash of the package name, so each id follows the app rather than its
        // position.
        return headerHidden ? apps.get(position).getPackageName().hashCode() : apps.get(position - 1).getPackageName().hashCode();
    }

    @Override
    public int getItemCount() {
        return headerHidden ? apps.size() : apps.size() + 1;
    }

    final class LockItemViewHolder extends RecyclerView.ViewHolder {
        public LockItemViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            checkBox = (SwitchCompat) itemView.findViewById(R.id.hexlock_list_item_checkBox);
        }

        ViewGroup container;
        ImageView icon;
        TextView name;
        SwitchCompat checkBox;
    }


    /**
     * Indexes the list directly, without the header shift that onBindViewHolder uses.
     */
    public App getItem(int position) {
        return apps.get(position);
    }

    public List<App> getItems() {
        return apps;
    }

    public interface IAppChecked {
        void appChecked(App app);
    }

    public interface OnAppsLockedCounter {

        void updateCounter();

        void animateCounter();
    }

    public interface OnAppItemStateChangeListener {
        void onAppItemStateChange();
    }

}
