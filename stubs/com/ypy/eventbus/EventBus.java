package com.ypy.eventbus;

/**
 * Stand-in for the com.ypy.eventbus EventBus (not served by Maven Central): only the members this
 * app calls. Hands every call on to greenrobot's de.greenrobot.event.EventBus 2.4.0, which delivers
 * events to the subscribers' onEvent / onEventMainThread methods.
 */
public class EventBus {

    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    /** The one bus of the process. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
                }
            }
        }
        return defaultInstance;
    }

    /** Subscribes the onEvent* methods of the subscriber. */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /** Delivers the event to every registered subscriber of its type. */
    public void post(Object event) {
        bus.post(event);
    }
}
