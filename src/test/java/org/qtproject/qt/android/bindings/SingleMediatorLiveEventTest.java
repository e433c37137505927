/*
 * Checks that SingleMediatorLiveEvent delivers each value once: a value set before a second
 * observe call is not handed to the new observer, and call() sends null as a new event.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MediatorLiveData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleMediatorLiveEventTest extends AppTestBase {
    /**
     * A minimal lifecycle owner whose state the test sets directly through its registry.
     */
    private static class Owner implements LifecycleOwner {
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void eachValueReachesTheObserverOnce() {
        Owner owner = new Owner();
        // Observers are active only from STARTED on, so RESUMED lets each value reach seen at
        // once.
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        SingleMediatorLiveEvent<String> event = new SingleMediatorLiveEvent<>();
        MediatorLiveData<String> live = event; // its own observe takes a raw Observer, which seen::add can't be
        List<String> seen = new ArrayList<>();

        live.observe(owner, seen::add);
        event.setValue("bought");
        live.observe(owner, seen::add); // observing anew does not repeat it
        event.call();
        // setValue adds "bought", the second observe adds nothing, and call() adds null once,
        // which leaves exactly two entries.
        assertEquals(Arrays.asList("bought", null), seen);
    }
}
