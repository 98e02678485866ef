package com.amazonaws.services.s3.transfer;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AWS SDK's Upload: passes the transfer's progress events to its listeners. An
 * upload to the local image host can end before the caller adds its listener, so a listener
 * added late first gets the events it missed.
 */
public class Upload {
    private final List<ProgressEvent> mEvents = new ArrayList<>();
    private final List<ProgressListener> mListeners = new ArrayList<>();

    public synchronized void addProgressListener(ProgressListener listener) {
        mListeners.add(listener);
        for (ProgressEvent event : mEvents) {
            listener.progressChanged(event);
        }
    }

    synchronized void fire(ProgressEventType type) {
        ProgressEvent event = new ProgressEvent(type);
        mEvents.add(event);
        for (ProgressListener listener : mListeners) {
            listener.progressChanged(event);
        }
    }
}
