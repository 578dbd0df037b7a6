/*
 * Generic RecyclerView adapter base that owns an ArrayList of items and notifies the view after
 * every add, insert, remove or clear. Subclasses read items through getItem and only supply holder
 * creation and binding.
 */
package ixravel.gamebooster.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> items = new ArrayList<>();

    public RecyclerArrayAdapter() {
        // Stable ids are turned on, yet getItemId returns the position, so an item's id shifts
        // when items before it are added or removed.
        setHasStableIds(true);
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }
    

    public void add(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void addAll(Collection<? extends T> collection) {
        // A null collection is ignored, and no notification is sent.
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    @SafeVarargs
    public final void addAll(T...items) {
        addAll(Arrays.asList(items));
    }

    public void addAlphaList(List<T> list) {
        // Each add already notifies, so a list of n items causes n plus one full refreshes.
        for (T item : list) {
            add(item);

        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
