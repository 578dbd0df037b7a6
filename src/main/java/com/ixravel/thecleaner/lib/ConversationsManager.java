package com.ixravel.thecleaner.lib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.ixravel.thecleaner.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts with the call-log entries and messages exchanged with each of their
 * numbers, sorted by the contact types of {@link ConversationCleanOptionApp}: incoming, outgoing
 * and missed calls (the call log), then received, sent, and draft or failed messages (SMS_URI).
 */
public class ConversationsManager {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * The logs of one clean option: the row ids to delete, and the counts the tab shows.
     */
    public static class ConversationsLogs {
        public Collection<Integer> ids;
        /** Every record of the contact, before this clean. */
        public int conversationsCount;
        public int callsCount;
        public int smsCount;
    }

    private static final int[] CONTACT_PHOTOS = {R.drawable.ic_a_contact_a, R.drawable.ic_a_contact_b,
            R.drawable.ic_a_contact_c, R.drawable.ic_a_contact_d, R.drawable.ic_a_contact_e,
            R.drawable.ic_a_contact_f};
    private static final int[] CALLS_ICONS = {R.drawable.ic_a_call_a, R.drawable.ic_a_call_b,
            R.drawable.ic_a_call_c, R.drawable.ic_a_call_d, R.drawable.ic_a_call_e, R.drawable.ic_a_call_f};
    private static final int[] SMS_ICONS = {R.drawable.ic_a_sms_a, R.drawable.ic_a_sms_b, R.drawable.ic_a_sms_c,
            R.drawable.ic_a_sms_d, R.drawable.ic_a_sms_e, R.drawable.ic_a_sms_f};

    /**
     * The contacts that have at least one call or message, by name. A contact's numbers come from
     * its phone entries; a call or message counts for the first contact with a matching number.
     */
    public static List<Contact> getContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Contact contact = contacts.get(cursor.getLong(0));
                    if (contact == null) {
                        contact = new Contact();
                        contact.setId(cursor.getLong(0));
                        contact.setName(cursor.getString(1));
                        contact.setNumbers(new ArrayList<String>());
                        contact.setUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                contact.getId()));
                        String photo = cursor.getString(3);
                        contact.setPhotoUri(photo == null ? null : Uri.parse(photo));
                        contacts.put(contact.getId(), contact);
                    }
                    contact.getNumbers().add(cursor.getString(2));
                }
            } finally {
                cursor.close();
            }
        }

        List<Contact> result = new ArrayList<Contact>(contacts.values());
        // call-log types 1 to 3 are incoming, outgoing, missed; SMS types 1 to 3 and 5 are
        // inbox, sent, draft and failed
        readLogs(resolver, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, result,
                ConversationCleanOptionApp.INCOMING_CALLS_TYPE, ConversationCleanOptionApp.OUTGOING_CALLS_TYPE,
                ConversationCleanOptionApp.MISSED_CALLS_TYPE, -1, -1);
        readLogs(resolver, SMS_URI, "address", result, ConversationCleanOptionApp.RECEIVED_SMS_TYPE,
                ConversationCleanOptionApp.SENT_SMS_TYPE, ConversationCleanOptionApp.DRAFT_SMS_TYPE, -1,
                ConversationCleanOptionApp.DRAFT_SMS_TYPE);

        for (int i = result.size() - 1; i >= 0; i--) {
            if (result.get(i).getConversationsCount() == 0) {
                result.remove(i);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Adds each row of a provider to the matching contact's list. optionTypes[t - 1] is the clean
     * option type of the provider's type t; -1 leaves the row out.
     */
    private static void readLogs(ContentResolver resolver, Uri uri, String numberColumn, List<Contact> contacts,
                                 int... optionTypes) {
        Cursor cursor = resolver.query(uri, new String[]{"_id", numberColumn, "type"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(2);
                String number = cursor.getString(1);
                if (type < 1 || type > optionTypes.length || optionTypes[type - 1] < 0 || number == null) {
                    continue;
                }
                Contact contact = findContact(contacts, number);
                if (contact != null) {
                    getLogs(contact, optionTypes[type - 1]).add(cursor.getInt(0));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static Contact findContact(List<Contact> contacts, String number) {
        for (Contact contact : contacts) {
            for (String contactNumber : contact.getNumbers()) {
                if (PhoneNumberUtils.compare(number, contactNumber)) {
                    return contact;
                }
            }
        }
        return null;
    }

    private static List<Integer> getLogs(Contact contact, int type) {
        switch (type) {
            case ConversationCleanOptionApp.INCOMING_CALLS_TYPE:
                return contact.getIncomingCalls();
            case ConversationCleanOptionApp.OUTGOING_CALLS_TYPE:
                return contact.getOutgoingCalls();
            case ConversationCleanOptionApp.MISSED_CALLS_TYPE:
                return contact.getMissedCalls();
            case ConversationCleanOptionApp.RECEIVED_SMS_TYPE:
                return contact.getReceivedSMSs();
            case ConversationCleanOptionApp.SENT_SMS_TYPE:
                return contact.getSendSMSs();
            case ConversationCleanOptionApp.DRAFT_SMS_TYPE:
                return contact.getDraftSMSs();
            default:
                return new ArrayList<Integer>();
        }
    }

    /**
     * Hands over the logs of one clean option of a contact to be deleted: the contact's list of
     * that type is emptied, so its counts show what is left.
     */
    public static ConversationsLogs getSharedLogs(int type, Contact contact) {
        ConversationsLogs logs = new ConversationsLogs();
        logs.conversationsCount = contact.getConversationsCount();
        logs.ids = getLogs(contact, type);
        if (type <= ConversationCleanOptionApp.MISSED_CALLS_TYPE) {
            logs.callsCount = logs.ids.size();
        } else {
            logs.smsCount = logs.ids.size();
        }

        switch (type) {
            case ConversationCleanOptionApp.INCOMING_CALLS_TYPE:
                contact.resetIncomingCalls();
                break;
            case ConversationCleanOptionApp.OUTGOING_CALLS_TYPE:
                contact.resetOutgoingCalls();
                break;
            case ConversationCleanOptionApp.MISSED_CALLS_TYPE:
                contact.resetMissedCalls();
                break;
            case ConversationCleanOptionApp.RECEIVED_SMS_TYPE:
                contact.resetReceivedSMSs();
                break;
            case ConversationCleanOptionApp.SENT_SMS_TYPE:
                contact.resetSendSMSs();
                break;
            case ConversationCleanOptionApp.DRAFT_SMS_TYPE:
                contact.resetDraftSMSs();
                break;
        }
        return logs;
    }

    public static int getContactDefaultPhotoRes(Context context) {
        return CONTACT_PHOTOS[skin(context)];
    }

    public static int getCallsIconRes(Context context) {
        return CALLS_ICONS[skin(context)];
    }

    public static int getSMSIconRes(Context context) {
        return SMS_ICONS[skin(context)];
    }

    /**
     * The index of the skin (skin_color 10 to 15 is a to f); the default skin b for any other.
     */
    private static int skin(Context context) {
        int skin = PreferenceManager.getDefaultSharedPreferences(context).getInt("skin_color", 11) - 10;
        return skin >= 0 && skin < 6 ? skin : 1;
    }
}
