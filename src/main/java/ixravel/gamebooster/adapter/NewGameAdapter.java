/*
 * Lists AlphaApp entries, given at construction, as checkable rows and hides any entry named Apps.
 * Tapping a visible row or its checkbox flips the app's checked flag and saves it through
 * PersistenceManager. PackageManager, Resources and PersistenceManager are set in
 * onCreateViewHolder and then used by the binding and click code.
 */
package ixravel.gamebooster.adapter;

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

import java.util.List;

import ixravel.gamebooster.R;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.managers.PersistenceManager;

public class NewGameAdapter extends RecyclerView.Adapter<NewGameAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount and binding read the list as it stands at that moment.
     */
    final List<AlphaApp> apps;

    Resources resources;
    PackageManager packageManager;
    PersistenceManager persistenceManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox checkBox;
        final LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            name = (TextView)itemView.findViewById(R.id.name);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.list_item_linear_layout);
        }
    }

    public NewGameAdapter(List<AlphaApp> applications) {
        this.apps = applications;
    }

    @Override
    public NewGameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_booster, parent, false);
        Log.d("NewGameAdapter", "newgame list being inflated");
        packageManager = parent.getContext().getPackageManager();
        resources = parent.getContext().getResources();
        // This is reassigned on each holder creation, and click handlers read the field at click
        // time.
        persistenceManager = new PersistenceManager(parent.getContext());
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewGameAdapter.ViewHolder holder, final int position) {

        final AlphaApp app = apps.get(position);

        Log.d("NewGameAdapter", "OnBindViewHolder " + app.getPackageName());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Apps placeholder ignores taps. For any other app the checkbox is flipped by
                // hand, because tapping the row does not toggle it.
                if (!app.getName().contentEquals("Apps")){
                    Log.i("NewGameAdapter", "Onlick on the mitemlayout edit folder");
                    app.setChecked(!app.isChecked());
                    holder.checkBox.setChecked(holder.checkBox.isChecked() ? false : true);
                    persistenceManager.updateApp(app);
                }

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled itself, so only the model flag flips and is
                // saved; the Apps entry is never saved.
                if (!app.getName().contentEquals("Apps")){
                    Log.i("NewGameAdapter", "Onlick on the mitemlayout edit folder");
                    app.setChecked(!app.isChecked());
                    persistenceManager.updateApp(app);
                }

            }
        });

        // The "Apps" entry is a placeholder row and stays hidden
        if (app.getName().contentEquals("Apps")){
            holder.itemLayout.setVisibility(View.GONE);
        } else {

            // A failed icon lookup is only logged, and the holder may keep a previous row's icon.
            try {
                holder.icon.setImageDrawable(packageManager.getApplicationIcon(app.getPackageName()));
            } catch (Exception e) {
                Log.d("NewGameAdapter", "OnBindView ERROR Name Not found exception");
            }
            // A recycled holder that last showed the hidden Apps entry is made visible again here.
            holder.itemLayout.setVisibility(View.VISIBLE);

            // Text, checkbox state and colors are set on every bind so a reused holder matches the
            // current app.
            holder.name.setTextSize(16);
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setText(app.getName());
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(app.isChecked());

            holder.name.setTextColor(resources.getColor(R.color.height_tone));
            holder.checkBox.setBackgroundColor(resources.getColor(R.color.base));

            holder.itemLayout.setBackgroundColor(resources.getColor(R.color.frame));
        }
        Log.d("NewGameAdapter", "Recylcer Edit folder setText " + position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }



}
