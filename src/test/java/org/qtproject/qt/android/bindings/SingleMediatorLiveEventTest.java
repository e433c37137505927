package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.o_2;
import androidx.lifecycle.t_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleMediatorLiveEventTest extends AppTestBase {
    private static class Owner implements o_2 {
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void eachValueReachesTheObserverOnce() {
        Owner owner = new Owner();
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        SingleMediatorLiveEvent<String> event = new SingleMediatorLiveEvent<>();
        t_2<String> live = event; // its raw observe(o_2, w_2) is ambiguous with LiveData's when called directly
        List<String> seen = new ArrayList<>();

        live.observe(owner, seen::add);
        event.setValue("bought");
        live.observe(owner, seen::add); // observing anew does not repeat it
        event.call();
        assertEquals(Arrays.asList("bought", null), seen);
    }
}
