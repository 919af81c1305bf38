/*
 * Robolectric shadow for libGDX's AndroidGraphics whose checkGL20 always reports support, so the
 * Android backend can start inside JVM tests.
 */
package crazy.puzzle;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No GL under Robolectric: libGDX's check for OpenGL ES 2.0 passes, and no frame is drawn. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
