package org.qtproject.qt.android.bindings;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates/events after subscription.
 * <p>
 * When the UI observes it, only a single update is emitted per value set.
 * <p>
 * Note that only one observer is going to be notified of changes. Use the
 * {@link SingleMediatorLiveEvent#call()} method to notify it with a null value.
 *
 */
class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {

    private static final String TAG = "SingleMediatorLiveEvent";

    /**
     * True between setValue and the first delivery, so each value reaches the observer only once.
     */
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer observer) {

        // Every observer is wrapped with the same flag, so when there are several, only the first
        // one to run gets the value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, t -> {
            // Consumes the pending flag atomically, so a value re-delivered after a lifecycle
            // change is not passed on again.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T t) {
        // The flag is set before the value is dispatched, so the observer sees it as true during
        // delivery.
        mPending.set(true);
        super.setValue(t);
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    public void call() {
        setValue(null);
    }
}
