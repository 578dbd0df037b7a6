package com.ixravel.thecleaner.lib;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationsManagerTest {

    @Before
    public void fillPhone() {
        PhoneProviders.install();
        PhoneProviders.addPhone(1, "zoe", "+33 6 12 34 56 78");
        PhoneProviders.addPhone(1, "zoe", "0155667788");
        PhoneProviders.addPhone(2, "Adam", "555-0100");
        PhoneProviders.addPhone(3, "nobody", "555-0199");
    }

    @Test
    public void contactsGetTheCallsAndMessagesOfEachOfTheirNumbers() {
        long incoming = PhoneProviders.addCall("+33612345678", CallLog.Calls.INCOMING_TYPE);
        long outgoing = PhoneProviders.addCall("0155667788", CallLog.Calls.OUTGOING_TYPE);
        long missed = PhoneProviders.addCall("5550100", CallLog.Calls.MISSED_TYPE);
        PhoneProviders.addCall("5550100", 5); // rejected: no option cleans it
        PhoneProviders.addCall("999", CallLog.Calls.INCOMING_TYPE); // no contact
        long inbox = PhoneProviders.addSms("+33612345678", 1);
        long sent = PhoneProviders.addSms("555-0100", 2);
        long draft = PhoneProviders.addSms("555-0100", 3);
        PhoneProviders.addSms("555-0100", 4); // outbox: still being sent
        long failed = PhoneProviders.addSms("555-0100", 5);

        List<Contact> contacts = ConversationsManager.getContacts(RuntimeEnvironment.getApplication());

        // sorted by name whatever the case, and only those with records
        assertEquals(2, contacts.size());
        Contact adam = contacts.get(0);
        Contact zoe = contacts.get(1);
        assertEquals("Adam", adam.getName());
        assertEquals(Arrays.asList((int) missed), adam.getMissedCalls());
        assertEquals(Arrays.asList((int) sent), adam.getSendSMSs());
        assertEquals(Arrays.asList((int) draft, (int) failed), adam.getDraftSMSs());
        assertEquals(4, adam.getConversationsCount());
        assertEquals("zoe", zoe.getName());
        assertEquals(Arrays.asList((int) incoming), zoe.getIncomingCalls());
        assertEquals(Arrays.asList((int) outgoing), zoe.getOutgoingCalls());
        assertEquals(Arrays.asList((int) inbox), zoe.getReceivedSMSs());
        assertEquals(3, zoe.getConversationsCount());
    }

    @Test
    public void sharedLogsHandOverOneListOfTheContact() {
        PhoneProviders.addCall("555-0100", CallLog.Calls.MISSED_TYPE);
        PhoneProviders.addCall("555-0100", CallLog.Calls.MISSED_TYPE);
        PhoneProviders.addSms("555-0100", 2);
        Contact adam = ConversationsManager.getContacts(RuntimeEnvironment.getApplication()).get(0);

        ConversationsManager.ConversationsLogs calls = ConversationsManager.getSharedLogs(
                ConversationCleanOptionApp.MISSED_CALLS_TYPE, adam);
        assertEquals(Arrays.asList(1, 2), calls.ids);
        assertEquals(3, calls.conversationsCount);
        assertEquals(2, calls.callsCount);
        assertEquals(0, calls.smsCount);
        assertEquals(0, adam.getMissedCalls().size());

        ConversationsManager.ConversationsLogs sms = ConversationsManager.getSharedLogs(
                ConversationCleanOptionApp.SENT_SMS_TYPE, adam);
        assertEquals(1, sms.conversationsCount);
        assertEquals(0, sms.callsCount);
        assertEquals(1, sms.smsCount);
        assertEquals(0, adam.getConversationsCount());
    }
}
