// Stand-in for the Qt side (the game's C++ code) behind MyQtActivity's native methods, as a
// Robolectric shadow: each call is logged and kept, in the order it arrived, and the last value of
// each property is kept, so that a run or a test can read what reached the Qt side.
package qtside;

import android.util.Log;

import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(MyQtActivity.class)
public class ShadowMyQtActivity extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();
    public static final Map<String, Object> properties = new HashMap<>();

    static void arrived(String call) {
        Log.d("QtSide", call);
        calls.add(call);
    }

    private static void property(String key, Object value) {
        properties.put(key, value);
        arrived(key + " = " + value);
    }

    @Implementation
    protected static void setAppProperty_Int(String key, int value) {
        property(key, value);
    }

    @Implementation
    protected static void setAppProperty_Float(String key, float value) {
        property(key, value);
    }

    @Implementation
    protected static void setAppProperty_Bool(String key, boolean value) {
        property(key, value);
    }

    @Implementation
    protected static void setAdBannerClicked() {
        arrived("setAdBannerClicked");
    }

    @Implementation
    protected static void setAdRewardedCompleted() {
        arrived("setAdRewardedCompleted");
    }

    @Implementation
    protected static void setShowOkDialogFor(String title, String message, String text) {
        arrived("dialog: " + title + " | " + message + " | " + text);
    }
}
