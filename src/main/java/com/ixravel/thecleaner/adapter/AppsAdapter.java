/*
 * Fills a ListView with rows for App objects, each row showing an icon, a name, a detail line and
 * a check box. The detail text depends on the App subclass: a memory or cache size, a usage level,
 * an install time, a storage size or per-contact call and SMS counts. Tapping a row flips its
 * check box and stores the new state in default SharedPreferences, on the App itself and through
 * the IAppChecked callback. When the list is empty and showData is true, a single "no records"
 * placeholder row stands in for the data.
 */
package com.ixravel.thecleaner.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.AlphaApp;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.AppAppUsage;
import com.ixravel.thecleaner.lib.AppCache;
import com.ixravel.thecleaner.lib.AppMemory;
import com.ixravel.thecleaner.lib.ConversationCleanOptionApp;
import com.ixravel.thecleaner.lib.InstallApp;
import com.ixravel.thecleaner.lib.StorageApp;
import com.ixravel.thecleaner.util.Keyboard;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends BaseAdapter {

    /**
     * Held as a wildcard list, but every element is cast to App when read, so callers must put
     * only App instances in it.
     */
    private final List<?> apps;
    private final Context context;
    private final SharedPreferences preferences;
    private final IAppChecked listener;

    /**
     * Controls the empty-list placeholder: true shows one "no records" row for an empty list,
     * false shows no rows at all.
     */
    private boolean showData = true;

    public AppsAdapter(Context context, List<?> apps, IAppChecked listener) {
        this.apps = apps;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // Example: an empty list with showData true gives 1, which makes getView draw the
        // placeholder; the same list with showData false gives 0; three apps give 3 either way.
        return ((apps != null && apps.size() != 0) || !showData) ? apps.size() : 1;
    }

    @Override
    public App getItem(int position) {
        return (App) apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder branch is taken whenever the list is empty, which with getCount only
        // happens for position 0.
        if (apps.size() == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_conatcts, null, true);
            convertView.findViewById(R.id.icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.name)).setText(R.string.no_records);
            // The do-nothing listener makes the placeholder row take taps without any effect.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                }
            });
        } else {
            final App app = (App) apps.get(position);
            final AppViewHolder viewHolder;
            // Views are reused only when they carry an AppViewHolder tag, so the untagged
            // placeholder view is re-inflated rather than recycled as an app row.
            if (convertView == null || !(convertView.getTag() instanceof AppViewHolder)) {
                viewHolder = new AppViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.details = (TextView) convertView.findViewById(R.id.detais);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AppViewHolder) convertView.getTag();
            }

            // The listener is rebuilt on every bind so it captures this position's app and holder,
            // not those of an earlier use of the recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Keyboard.hideKeyboard(context, view);
                    // The check box is flipped first and its new state is then read for the
                    // preference, the App flag and the callback, so all three see the same value.
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    SharedPreferences.Editor editor = preferences.edit();
                    // The key joins the App's simple class name and package name, for example
                    // "AppCache" followed by the package name, so one package keeps a separate
                    // check state for each App kind. commit writes synchronously, before the
                    // callback runs.
                    editor.putBoolean(app.getClass().getSimpleName() + app.getPackageName(), viewHolder.checkBox.isChecked());
                    editor.commit();
                    app.setChecked(viewHolder.checkBox.isChecked());
                    if (listener != null)
                        listener.appChecked(app);
                }
            });

            // Conversation options carry a resource icon; other apps get the installed package's
            // icon, and a package that cannot be found leaves the image view unchanged.
            if (app instanceof ConversationCleanOptionApp) {
                viewHolder.icon.setImageResource(((ConversationCleanOptionApp) app).getIconRes());
            } else
                try {
                    viewHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            viewHolder.name.setText(app.getName());
            viewHolder.checkBox.setChecked(app.isChecked());
            // The detail line is chosen by the first matching instanceof check, so a class that
            // matches two branches takes the earlier one.
            if (app instanceof AppMemory) {
                long memory = ((AppMemory) app).getUsedMemory();
                viewHolder.details.setText(Formatter.formatShortFileSize(context, memory));
            } else if (app instanceof AppCache) {
                long memory = ((AppCache) app).getCacheSize();
                viewHolder.details.setText(Formatter.formatShortFileSize(context, memory));
            } else if (app instanceof AppAppUsage) {
                final long memory = ((AppAppUsage) app).getValue();
                // Usage levels 0 to 3 map to idle, rarely, regularly and frequently used; any
                // other value sets no text.
                if (memory == 0) {
                    viewHolder.details.setText(context.getString(R.string.idle));
                } else if (memory == 1) {
                    viewHolder.details.setText(R.string.rarely_used);
                } else if (memory == 2) {
                    viewHolder.details.setText(R.string.regularly_used);
                } else if (memory == 3) {
                    viewHolder.details.setText(R.string.frequently_used);
                }
            } else if (app instanceof AlphaApp) {
                viewHolder.details.setVisibility(View.GONE);
            } else if (app instanceof InstallApp) {
                long time = ((InstallApp) app).getValue();
                // check for wrong information
                if (time > 1199145600000l) {
                    String text = DateUtils.getRelativeTimeSpanString(time).toString();
                    viewHolder.details.setText(text);
                } else
                    viewHolder.details.setText("-");
            } else if (app instanceof StorageApp) {
                long size = ((StorageApp) app).getValue();
                viewHolder.details.setText(Formatter.formatShortFileSize(context, size));
            } else if (app instanceof ConversationCleanOptionApp){
                final ConversationCleanOptionApp conversationCleanOptionApp = (ConversationCleanOptionApp) app;
                // Types 0 to 5 pick the contact's incoming, outgoing and missed calls, then its
                // received, sent and draft SMSs. Each count fills the "record" plural, so 1 and 5
                // can be worded differently. Type 6 clears the text, and any other type sets
                // nothing.
                switch (conversationCleanOptionApp.getType()){
                    case 0:
                        int numIncomingCalls = conversationCleanOptionApp.getContact().getIncomingCalls().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numIncomingCalls), numIncomingCalls));
                    break;
                    case 1:
                        int numOutgoingCalls = conversationCleanOptionApp.getContact().getOutgoingCalls().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numOutgoingCalls), numOutgoingCalls));
                    break;
                    case 2:
                        int numMissedCalls = conversationCleanOptionApp.getContact().getMissedCalls().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numMissedCalls), numMissedCalls));
                    break;
                    case 3:
                        int numReceivedSMSs = conversationCleanOptionApp.getContact().getReceivedSMSs().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numReceivedSMSs), numReceivedSMSs));
                    break;
                    case 4:
                        int numSendSMSs = conversationCleanOptionApp.getContact().getSendSMSs().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numSendSMSs), numSendSMSs));
                    break;
                    case 5:
                        int numDraftSMSs = conversationCleanOptionApp.getContact().getDraftSMSs().size();
                        viewHolder.details.setText(String.format(context.getResources().getQuantityString(R.plurals.record, numDraftSMSs), numDraftSMSs));
                    break;
                    case 6:
                        viewHolder.details.setText("");
                    break;
                }
            } else {
                viewHolder.details.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    final class AppViewHolder {
        ImageView icon;
        TextView name, details;
        CheckBox checkBox;
    }

    /**
     * Called after a row tap has updated the check box, the stored preference and the App.
     */
    public interface IAppChecked {
        public void appChecked(App app);
    }


    public List<?> getApps() {
        return apps;
    }

    /**
     * The checked apps of a list that an AppsAdapter fills.
     */
    public static List<App> getCheckedApps(ListAdapter adapter) {
        // The adapter is cast to AppsAdapter, so passing any other ListAdapter throws
        // ClassCastException; the result keeps list order.
        List<App> checked = new ArrayList<>();
        for (Object app : ((AppsAdapter) adapter).getApps()) {
            if (((App) app).isChecked()) {
                checked.add((App) app);
            }
        }
        return checked;
    }

    public void uncheckAllApps() {
        // Clears only the in-memory flags; stored preferences stay as they are and the list is not
        // told to redraw.
        for (App app : (List<App>) apps) {
            app.setChecked(false);
        }
    }

    public boolean isShowData() {
        return showData;
    }

    public void setShowData(boolean showData) {
        this.showData = showData;
    }
}
