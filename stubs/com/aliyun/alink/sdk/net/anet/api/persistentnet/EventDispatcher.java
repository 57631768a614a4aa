/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the pushes that ALinkBusinessEx receives to the registered listeners.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    private final List<IOnPushListener> listeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * The flag is accepted as the SDK's callers pass it; it does not change delivery here.
     */
    public void registerOnPushListener(IOnPushListener listener, boolean flag) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnPushListener(IOnPushListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called on the main thread with one push as JSON text: filter, then onCommand. A copy of the
     * list is walked, so a listener may unregister itself meanwhile.
     */
    public void dispatch(String push) {
        for (IOnPushListener listener : new ArrayList<>(listeners)) {
            if (listener.filter(push)) {
                listener.onCommand(push);
            }
        }
    }
}
