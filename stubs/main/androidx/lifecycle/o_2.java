// Stand-in for the shrunk name of androidx.lifecycle's LifecycleOwner that the project's code uses.
package androidx.lifecycle;

public interface o_2 extends LifecycleOwner {
}
