/*
 * Holds one process-wide Otto Bus. post always delivers on the main thread: directly when already
 * there, otherwise through a Handler on the main looper.
 */
package app.core.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The annotation bus (Otto): subscribers mark their methods with {@code @Subscribe}. Events are
 * delivered on the main thread.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * ANY disables Otto's own thread check; post moves delivery to the main thread itself, while
     * register and unregister run on the caller's thread.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        // On the main thread, subscribers run before post returns; from other threads, delivery
        // happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
