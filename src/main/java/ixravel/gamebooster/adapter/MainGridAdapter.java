/*
 * Shows a list of AlphaApp entries as grid cells with icon and name, and opens
 * BoosterResultActivity for the package of the tapped cell. The list is kept by reference and read
 * directly, so changes to it show up only after the caller notifies the adapter. Resources and
 * PackageManager are taken from the parent's context when holders are created and then used while
 * binding.
 */
package ixravel.gamebooster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.BoosterResultActivity;
import ixravel.gamebooster.activity.GameBoosterMainActivity;
import ixravel.gamebooster.entity.AlphaApp;

public class MainGridAdapter extends RecyclerView.Adapter<MainGridAdapter.ViewHolder> {


    private List<AlphaApp> apps;
    private Context context;
    private Resources resources;
    private PackageManager packageManager;

    /**
     * The context must be a GameBoosterMainActivity, because the click handler casts it to
     * Activity and to that class.
     */
    public MainGridAdapter(Context context, List<AlphaApp> applications){
        this.context = context;
        this.apps = applications;
    }

    public  static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        View container;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_cell_cluster, viewGroup, false);
        Log.d("TAG", "Gridadapter being inflated");

        resources = viewGroup.getContext().getResources();
        packageManager = viewGroup.getContext().getPackageManager();

        // The ViewHolder constructor sets none of its fields, so its views are assigned here.
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.icon = (ImageView) v.findViewById(R.id.appicon);
        viewHolder.name = (TextView) v.findViewById(R.id.apptext);
        viewHolder.container = v;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        AlphaApp app = apps.get(i);
        final String name = app.getName();
        final String packageName = app.getPackageName();
        // The launcher icon is the default and is replaced only when the package lookup succeeds.
        Drawable icon = resources.getDrawable(R.drawable.ic_gamebooster_launcher);
        try {
            icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainGridAdapter", "ERROR " + e.toString());
        }
        viewHolder.name.setText(name);
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The package name is passed as the pkgName extra; the new screen opens with a
                // custom transition, and this activity then finishes, so going back does not
                // return to the grid.
                context.startActivity(new Intent(context, BoosterResultActivity.class)
                        .putExtra("pkgName", packageName));
                ((Activity) context).overridePendingTransition(R.anim.myawesomeanimation_enter,R.anim.myawesomeanimation_exit);
                Log.d("TAG", "starting selected App: " +packageName);
                ((GameBoosterMainActivity)context).finish();

            }
        });

        Log.d("TAG", "Gridadapter set app: " +name);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
