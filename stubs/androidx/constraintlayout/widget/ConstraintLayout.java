// Stand-in for androidx.constraintlayout's ConstraintLayout (served only as an AAR): lays its
// children out as a FrameLayout does (layout_gravity and margins).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lacks the library's other constructors, such as ConstraintLayout(Context).
 */
public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
