package com.google.tagmanager;

import stubs.StubSdk;

/**
 * Stand-in for Tag Manager v3's ContainerOpener: there is no container to fetch, so the notifier
 * gets an empty container on the main thread.
 */
public class ContainerOpener {

    public enum OpenType {
        PREFER_NON_DEFAULT
    }

    public interface Notifier {
        void containerAvailable(Container container);
    }

    public static void openContainer(TagManager tagManager, String containerId, OpenType openType,
            Long timeoutMillis, final Notifier notifier) {
        StubSdk.onMainThread(() -> notifier.containerAvailable(new Container()));
    }
}
