/*
 * Fills a ListView with contacts, showing each one's round photo, its name and a pluralised count
 * of its conversation records. An empty list becomes one "no records" placeholder row, because
 * getCount returns 1 for it. A contact marked selected plays a half-second fade-in once. When the
 * animation ends the flag is cleared and the list is redrawn, so the next bind clears the
 * animation instead.
 */
package com.ixravel.thecleaner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.Contact;
import com.ixravel.thecleaner.lib.ConversationsManager;
import com.ixravel.thecleaner.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private final List<Contact> contacts;
    private final Context context;

    public ContactsAdapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // Example: 0 contacts give 1, so the placeholder row appears; 4 contacts give 4.
        return contacts != null && contacts.size() != 0 ? contacts.size() : 1;
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (contacts.size() == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_conatcts, null, true);
            convertView.findViewById(R.id.icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.name)).setText(context.getString(R.string.no_records));
            // The do-nothing listener makes taps on the placeholder have no effect.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            final Contact contact = contacts.get(position);

            ContactViewHolder viewHolder;
            // The placeholder view has no tag, so a recycled placeholder is re-inflated rather
            // than reused for a contact.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ContactViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_conatcts, null, true);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            if (contact.isSelected()) {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.log_fade_in);
                anim.setDuration(500);
                // Clearing selected and calling notifyDataSetChanged at the end makes the
                // highlight play only once, because the next bind takes the clearAnimation branch.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        contact.setSelected(false);
                        notifyDataSetChanged();
                    }
                });
                convertView.startAnimation(anim);
            } else {
                // A recycled row may still be running an animation that was started for another
                // contact.
                convertView.clearAnimation();
            }

            final int size = (int) context.getResources().getDimension(R.dimen.box);
            // The photo is resized to a square of the box dimension and rounded with a radius of
            // half that size, which gives a circle. The default contact photo shows until the
            // photo loads.
            Picasso.with(context).load(contact.getPhotoUri())
                    .transform(new RoundedTransformation(size / 2, 0))
                    .resize(size, size).centerCrop().placeholder(
                    ConversationsManager.getContactDefaultPhotoRes(context)).into(
                    viewHolder.icon);
            viewHolder.name.setText(contact.getName());

            int count = contact.getConversationsCount();

            Log.i("TAG", "Contact name  " + contact.getName());
            // The plural form is chosen from count, and the same count fills the format, so one
            // record and several records can read differently.
            viewHolder.time.setText(String.format(context.getResources().getQuantityString(R.plurals.record, count), count));
        }
        return convertView;
    }

    final class ContactViewHolder {
        ImageView icon, arrow;
        TextView name, time;
    }
}
