/*
 * Fills a ListView with sort options, each row showing the option's icon and name plus an arrow
 * image. The arrow's drawable depends on the stored "skin_color" preference and on whether a
 * forward arrow was requested. An option marked selected plays a half-second fade-in once, after
 * which its flag is cleared and the list redrawn. Two static helpers measure a two-day window that
 * starts at the time stored under "start_collect_app_usage_time".
 */
package com.ixravel.thecleaner.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;

import java.util.List;

public class SortOptionsAdapter extends BaseAdapter {

    private final List<SortOption> options;
    private final Context context;
    /**
     * Picks between the forward-arrow drawables and the other arrow set for every row.
     */
    private final boolean useForwardArrow;

    public SortOptionsAdapter(Context context, List<SortOption> options, boolean useForwardArrow) {
        this.options = options;
        this.context = context;
        this.useForwardArrow = useForwardArrow;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // An empty or null list gives no rows and no placeholder row: null gives 0.
        return options != null ? options.size() : 0;
    }

    @Override
    public SortOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortOption option = options.get(position);

        SortOptionViewHolder viewHolder;
        // Any non-null recycled view is taken to carry a SortOptionViewHolder tag, which holds
        // while this adapter receives only views it inflated.
        if (convertView == null) {
            viewHolder = new SortOptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_sort_options, null, true);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SortOptionViewHolder) convertView.getTag();
        }

        if (option.isSelected()) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.log_fade_in);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Clearing selected and redrawing makes the fade play only once, because the next
                // bind clears the animation instead.
                @Override
                public void onAnimationEnd(Animation animation) {
                    option.setSelected(false);
                    notifyDataSetChanged();
                }
            });
            convertView.startAnimation(anim);
        } else {
            convertView.clearAnimation();
        }

        if (!useForwardArrow) {
            // The preference is read again for each comparison, with 11 as the default. Values 10
            // to 15 each pick one drawable variant, and any other value falls through to the
            // hourglass image. Example: with no stored value, 11 selects ic_a_arrowd_b here, or
            // ic_a_arrow_forward_b in the other branch.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 10) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_a);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 11) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_b);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 12) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_c);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 13) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_d);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 14) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_e);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 15) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrowd_f);
            } else {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_hourglass_a);
            }
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 10) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_a);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 11) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_b);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 12) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_c);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 13) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_d);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 14) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_e);
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) == 15) {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_arrow_forward_f);
            } else {
                viewHolder.arrow.setImageResource(R.drawable.ic_a_hourglass_a);
            }
        }

        // The time view of the shared row layout is not used for sort options.
        viewHolder.time.setVisibility(View.GONE);

        viewHolder.icon.setImageResource(option.getIcon());
        viewHolder.name.setText(option.getName());

        return convertView;
    }

    final class SortOptionViewHolder {
        ImageView icon, arrow;
        TextView name, time;
    }


    /**
     * Holds an icon resource id, a label and a one-shot selected flag that getView reads and
     * clears.
     */
    public static class SortOption {
        private int icon;
        private String name;
        private boolean selected;

        public SortOption(int icon, String name) {
            super();
            this.icon = icon;
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static long remainingTimeAppsUsageCollecting(Context context) {
        // Without a stored start time the default is the current time, so the result is close to
        // the full window.
        final long appCollectingStartedAt = PreferenceManager.getDefaultSharedPreferences(context).getLong("start_collect_app_usage_time", System.currentTimeMillis());
        // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, or two days. Example: a start stored 30 hours
        // ago leaves 18 hours, 64,800,000 ms, while a start three days ago gives a negative value.
        long remainingTime = (appCollectingStartedAt + 2 * 24 * 60 * 60 * 1000)
                - System.currentTimeMillis();
        return remainingTime;
    }

    public static boolean collectAppsUsageDataReady(Context context){
        // Ready once the two-day window has fully passed, including the exact end, where the
        // remaining time is 0.
        return remainingTimeAppsUsageCollecting(context) <= 0;
    }
}
