/*
 * Checks that ImmersiveDialog shows with the hide-navigation, fullscreen and immersive-sticky
 * flags on its decor view. Once its activity is finishing, a dismiss leaves it showing and a new
 * dialog's show does nothing.
 */
package com.rallevik.cash.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.rallevik.cash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveDialogTest {

    @Test
    public void showsImmersiveAndNothingHappensWhileFinishing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImmersiveDialog dialog = new ImmersiveDialog(activity, R.style.TransparentDialog);
        dialog.show();
        assertTrue(dialog.isShowing());
        int flags = dialog.getWindow().getDecorView().getSystemUiVisibility();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only the three immersive bits are compared, so other system UI flags may also be set.
        assertEquals(immersive, flags & immersive);

        activity.finish();
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        ImmersiveDialog late = new ImmersiveDialog(activity, R.style.TransparentDialog);
        late.show();
        assertFalse(late.isShowing());
    }
}
