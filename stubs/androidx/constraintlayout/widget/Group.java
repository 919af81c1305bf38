// Stand-in for androidx.constraintlayout's Group (served only as an AAR): an empty view whose
// visibility is its own; the layouts here give it no referenced views.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lacks the library's Group(Context) and style constructors.
 */
public class Group extends View {

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
