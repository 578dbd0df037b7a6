/*
 * Shows AlphaApp items as checkable rows with icon and name, grouped under sticky headers into
 * games and other apps. Items live in the RecyclerArrayAdapter base and are read by position
 * through getItem. Tapping a row or its checkbox flips the app's checked flag, saves it through
 * PersistenceManager and sends an analytics click event naming check or uncheck and game or app.
 * The Context-derived helpers are only set in onCreateViewHolder, so binding and clicks rely on it
 * having run first.
 */
package ixravel.gamebooster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import ixravel.gamebooster.R;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.util.AnalyticsUtil;

public class EditFolderAdapter extends RecyclerArrayAdapter<AlphaApp, EditFolderAdapter.ViewHolder> implements
        StickyRecyclerHeadersAdapter<EditFolderAdapter.ViewHolder> {

    /**
     * These four are filled in onCreateViewHolder rather than a constructor, and every new holder
     * reassigns them from its parent's context.
     */
    Resources resources;
    PackageManager packageManager;
    PersistenceManager persistenceManager;
    Context context;

    /**
     * Row views are looked up once here; the header holder reuses this class with another layout
     * and reads only itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox checkBox;
        final LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.list_item_linear_layout);
        }
    }

    @Override
    public EditFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_booster, parent, false);
        Log.d("EditFolderAdapter", "editfolder list being inflated");
        packageManager = parent.getContext().getPackageManager();
        resources = parent.getContext().getResources();
        // A new PersistenceManager is made per holder creation; click handlers read this shared
        // field when clicked, so they use whichever instance was created last.
        persistenceManager = new PersistenceManager(parent.getContext());
        this.context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EditFolderAdapter.ViewHolder holder, final int position) {
        // Both listeners capture this app and holder, and a recycled holder gets new listeners on
        // each bind, so a click always acts on the app bound last.
        final AlphaApp app = getItem(position);
        Log.d("EditFolderAdapter", "OnBindViewHolder " + app.getPackageName());

        // Tapping the row does not toggle the checkbox, so both the model flag and the checkbox
        // are flipped by hand before saving.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.setChecked(!app.isChecked());
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                persistenceManager.updateApp(app);
                Log.i("EditFolderAdapter", "Updated app check to " + app.isChecked() + " and pkg name: "+ app.getPkgName());
                // The event label follows the state after the flip: an unchecked GAME becomes
                // checked and sends check_game, and any type other than GAME counts as an app.
                if (app.isChecked()){
                    if (app.getType().equals("GAME")){
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "check_game");
                    } else {
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "check_app");
                    }
                } else {
                    if (app.getType().equals("GAME")){
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "uncheck_game");
                    } else {
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "uncheck_app");
                    }
                }
            }
        });

        // Android has already toggled the checkbox by the time this runs, so only the model flag
        // is flipped and saved, which keeps the two in step.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.setChecked(!app.isChecked());
                persistenceManager.updateApp(app);
                Log.i("EditFolderAdapter", "Updated app check to " + app.isChecked() + " and pkg name: "+ app.getPkgName());
                if (app.isChecked()){
                    if (app.getType().equals("GAME")){
                         AnalyticsUtil.sendEvent(context, "gamebooster", "click", "check_game");
                    } else {
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "check_app");
                    }
                } else {
                    if (app.getType().equals("GAME")){
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "uncheck_game");
                    } else {
                        AnalyticsUtil.sendEvent(context, "gamebooster", "click", "uncheck_app");
                    }
                }
            }
        });

        // If the package lookup fails, the error is logged and binding goes on, leaving whatever
        // icon the recycled holder had.
        try {
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(app.getPackageName()));
        } catch (Exception e) {
            Log.d("EditFolderAdapter", "OnBindView ERROR Name Not found exception");
        }
        // Text, visibility and colors are set again on every bind so a recycled row never keeps
        // another row's look.
        holder.name.setTextSize(16);
        holder.icon.setVisibility(View.VISIBLE);
        holder.name.setText(app.getName());
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(app.isChecked());
        holder.name.setTextColor(resources.getColor(R.color.height_tone));
        holder.checkBox.setBackgroundColor(resources.getColor(R.color.base));
        holder.itemLayout.setBackgroundColor(resources.getColor(R.color.frame));
        holder.itemLayout.setVisibility(View.VISIBLE);

        Log.d("EditFolderAdapter", "Recylcer Edit folder setText " + position);
    }

    // Games share header 1, every other app type header 2
    @Override
    public long getHeaderId(int position) {
        // Example: types GAME, GAME, APP give ids 1, 1, 2, and the header library draws one header
        // over each run of equal ids.
        AlphaApp app = getItem(position);
        if (app.getType().equals("GAME")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public EditFolderAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts itemView to TextView, so this layout's root must be one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_folder_view_header, parent, false);
        return new ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(EditFolderAdapter.ViewHolder viewholder, int position) {
        // Only the header drawn for position 0 can read as games, and only when the first item's
        // type is not APP; a header at any other position always gets the apps label, so games are
        // expected to come first.
        if (position == 0 && !getItem(0).getType().equals("APP")) {
            ((TextView) viewholder.itemView).setText(resources.getString(R.string.games));
        } else {
            ((TextView) viewholder.itemView).setText(resources.getString(R.string.apps));
        }
    }
}
