/*
 * Pairs a Contact with an option type and an icon resource id, and extends App so it can sit in
 * app-style lists; getDisplayedSize returns 0, so it reports no size.
 */
package com.ixravel.thecleaner.lib;

public class ConversationCleanOptionApp extends App
{
    /**
     * Types 0 to 5 follow the declaration order of Contact's six lists, from incoming calls to
     * draft SMS; 6 has no list of its own.
     */
    public static final int DELETE_OPTION_TYPE = 6;
    public static final int DRAFT_SMS_TYPE = 5;
    public static final int SENT_SMS_TYPE = 4;
    public static final int RECEIVED_SMS_TYPE = 3;
    public static final int MISSED_CALLS_TYPE = 2;
    public static final int OUTGOING_CALLS_TYPE = 1;
    public static final int INCOMING_CALLS_TYPE = 0;

    private Contact contact;

    private int type;

    private int iconRes;

    public Contact getContact()
    {
        return contact;
    }

    public void setContact(Contact contact)
    {
        this.contact = contact;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public long getDisplayedSize()
    {
        return 0;
    }
}
