// Stand-in for the Qt side (the game's C++ code) behind MyGooglePlayGameServices' native save
// callbacks, as a Robolectric shadow: each callback is logged and kept with the others that reached
// the Qt side (ShadowMyQtActivity.calls).
package qtside;

import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MyGooglePlayGameServices.class)
public class ShadowMyGooglePlayGameServices {
    @Implementation
    protected static void setFetchSaveReady(String key, String arr) {
        ShadowMyQtActivity.arrived("setFetchSaveReady " + key + " = " + arr);
    }

    @Implementation
    protected static void setPushSaveReady(String key, boolean success) {
        ShadowMyQtActivity.arrived("setPushSaveReady " + key + " = " + success);
    }
}
