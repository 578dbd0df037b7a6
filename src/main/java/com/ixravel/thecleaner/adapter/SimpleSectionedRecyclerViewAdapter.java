/*
 * Adds sticky section headers to the lock list through the StickyRecyclerHeadersAdapter library,
 * grouping rows by each App's category. Rows whose categories give the same header id share one
 * header, and its text is the category of the item at that position.
 */
package com.ixravel.thecleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.App;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class SimpleSectionedRecyclerViewAdapter extends LockItemAdapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    public SimpleSectionedRecyclerViewAdapter(Context context, List<App> apps, OnAppsLockedCounter lockedCounter, IAppChecked checkedListener) {
        super(context, apps, lockedCounter, checkedListener);
    }


    @Override
    public long getHeaderId(int position) {
        // Equal category strings give equal ids, so consecutive rows of one category share a
        // header. getItem is used here without any header shift.
        return Math.abs(((getItem(position)).getCategory()).hashCode());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_hexlock_appgroup_section, parent, false);
        // An anonymous ViewHolder is enough because onBindHeaderViewHolder looks up the text view
        // from itemView on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup view = (ViewGroup) holder.itemView;
        final TextView textView = (TextView) view.findViewById(R.id.section_text);
        textView.setText(getItem(position).getCategory());

    }

    public static class Section {
        int id;
        CharSequence title;

        public Section(int id, CharSequence title) {
            this.id = id;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }


}
