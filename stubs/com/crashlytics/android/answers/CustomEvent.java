/*
 * Stand-in for a Crashlytics Answers custom event: a named event for Answers.logCustom.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
