// Stand-in for the Qt engine's activity (Qt for Android). The engine itself is not rebuilt here: this
// is a plain Activity, so that the project's MyQtActivity runs on top of it.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
