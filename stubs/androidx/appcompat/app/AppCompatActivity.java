// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain android.app.Activity. The app's
// subclasses only use members that Activity already has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
