// Stand-in for the shrunk name of androidx.lifecycle's Observer that the project's code uses: its one
// method a(T) receives each change.
package androidx.lifecycle;

public interface w_2<T> extends Observer<T> {
    void a(T t);

    @Override
    default void onChanged(T t) {
        a(t);
    }
}
