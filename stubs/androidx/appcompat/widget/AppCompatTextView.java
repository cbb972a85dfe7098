// Stand-in for AndroidX AppCompat's AppCompatTextView: a plain android.widget.TextView. The app
// only gets it from inflated layouts (findViewById + setText), so only the inflation constructor
// is provided.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
