/*
 * Holds one contact's id, name, phone numbers, photo and contact Uris and selection flag, together
 * with six lists of integers grouped by call kind and SMS kind. getConversationsCount adds up the
 * six list sizes, and compareTo orders contacts by lowercased name. Callers fill the lists through
 * the setters or through the lists the getters return, and empty them with the reset methods.
 */
package com.ixravel.thecleaner.lib;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Contact implements Comparable<Contact>
{
    private long id;
    private String name;
    private Uri photoUri;
    private List<String> numbers;
    private Uri contactUri;
    private boolean selected;
    /**
     * The six lists start empty, so counting works before any setter runs; numbers has no
     * initializer and stays null until setNumbers is called.
     */
    private List<Integer> incomingCalls = new ArrayList<Integer>();
    private List<Integer> outgoingCalls = new ArrayList<Integer>();
    private List<Integer> missedCalls = new ArrayList<Integer>();
    private List<Integer> receivedSMSs = new ArrayList<Integer>();
    private List<Integer> sendSMSs = new ArrayList<Integer>();
    private List<Integer> draftSMSs = new ArrayList<Integer>();

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Uri getPhotoUri()
    {
        return photoUri;
    }

    public Uri getContactUri()
    {
        return contactUri;
    }

    public void setPhotoUri(Uri contactPhotoUri)
    {
        this.photoUri = contactPhotoUri;
    }

    public int getConversationsCount()
    {
        // For example, 2 incoming calls, 1 missed call and 3 received SMS give 6.
        return incomingCalls.size() + outgoingCalls.size() + missedCalls.size() +
                receivedSMSs.size() + sendSMSs.size() + draftSMSs.size();
    }

    public List<String> getNumbers()
    {
        return numbers;
    }

    public void setNumbers(List<String> numbers)
    {
        this.numbers = numbers;
    }

    public List<Integer> getIncomingCalls()
    {
        return incomingCalls;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show here; the other
     * list setters work the same way.
     */
    public void setIncomingCalls(List<Integer> incomingCalls)
    {
        this.incomingCalls = incomingCalls;
    }

    /**
     * Replaces the field with a new empty list instead of clearing the old one, so a list obtained
     * earlier from the getter keeps its entries; every reset method works this way.
     */
    public void resetIncomingCalls()
    {
        this.incomingCalls = new ArrayList<Integer>();
    }

    public List<Integer> getOutgoingCalls()
    {
        return outgoingCalls;
    }

    public void setOutgoingCalls(List<Integer> outgoingCalls)
    {
        this.outgoingCalls = outgoingCalls;
    }

    public void resetOutgoingCalls()
    {
        this.outgoingCalls = new ArrayList<Integer>();
    }

    public List<Integer> getMissedCalls()
    {
        return missedCalls;
    }

    public void setMissedCalls(List<Integer> missedCalls)
    {
        this.missedCalls = missedCalls;
    }

    public void resetMissedCalls()
    {
        this.missedCalls = new ArrayList<Integer>();
    }

    public List<Integer> getReceivedSMSs()
    {
        return receivedSMSs;
    }

    public void setReceivedSMSs(List<Integer> receivedSMSs)
    {
        this.receivedSMSs = receivedSMSs;
    }

    public void resetReceivedSMSs()
    {
        this.receivedSMSs = new ArrayList<Integer>();
    }

    public List<Integer> getSendSMSs()
    {
        return sendSMSs;
    }

    public void setSendSMSs(List<Integer> sendSMSs)
    {
        this.sendSMSs = sendSMSs;
    }

    public void resetSendSMSs()
    {
        this.sendSMSs = new ArrayList<Integer>();
    }

    public List<Integer> getDraftSMSs()
    {
        return draftSMSs;
    }

    public void setDraftSMSs(List<Integer> draftSMSs)
    {
        this.draftSMSs = draftSMSs;
    }

    public void resetDraftSMSs()
    {
        this.draftSMSs = new ArrayList<Integer>();
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Sets the value that getContactUri returns.
     */
    public void setUri(Uri contactUri)
    {
        this.contactUri = contactUri;
    }

    /**
     * value starts at -1 and is returned unchanged when the comparison throws, for example on a
     * null argument.
     */
    @Override
    public int compareTo(Contact contact)
    {
        // A contact without a name is ordered as if its name were empty.
        int value = -1;
        try
        {
            String name = this.name == null ? "" : this.name.toLowerCase(Locale.getDefault());
            String anotherName = contact.getName() == null ? "" : contact.getName().toLowerCase(Locale.getDefault());
            value = name.compareTo(anotherName);
        } catch (Exception e) {

        }
        return value;
    }
}
