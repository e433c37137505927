// Stand-in for the shrunk name of androidx.lifecycle's MediatorLiveData that the project's code uses;
// it hands on to the real class.
package androidx.lifecycle;

public class t_2<T> extends MediatorLiveData<T> {
    public void observe(o_2 owner, w_2<? super T> observer) {
        super.observe(owner, observer);
    }
}
