// Stand-in for the analytics library's CustomEvent, which is not served here: it only holds the
// event name for Answers to log.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String _eventName;

    public CustomEvent(String eventName) {
        _eventName = eventName;
    }
}
