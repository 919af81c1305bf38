/*
 * Builds a non-cancelable alert from string resources. Its one positive button finishes the
 * activity, so the player cannot dismiss it and keep playing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.rallevik.cash.R;

/**
 * Tells the player that the game is not available to them; its one button closes the game.
 */
public class InterceptDialog extends AlertDialog {

    public InterceptDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.intercept_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.intercept_exit),
                (dialog, which) -> activity.finish());
        // Back presses and outside taps do not dismiss it.
        setCancelable(false);
    }
}
