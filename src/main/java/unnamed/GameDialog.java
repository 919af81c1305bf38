/*
 * Base for the game's popups: loads the named layout, translates it, and offers helpers that wire
 * buttons and close the dialog on player events. Listeners registered through closeOn are keyed to
 * this dialog and are removed together on destroy.
 */
package unnamed;

import com.mivinex.master.GameContext;
import com.mivinex.master.PlayerEventType;
import com.ui.Button;
import com.ui.Popup;

/**
 * A dialog of the game: its layout, whose first node is a mask that keeps touches from the screen
 * below, with its texts in the player's language.
 */
public class GameDialog extends Popup {
    /**
     * The popup's game cast to GameContext; any other game type makes construction throw
     * ClassCastException.
     */
    protected final GameContext context = (GameContext) game;

    public GameDialog(String uiPath) {
        initFUI(uiPath);
        contentView.applyLanguage(game.getLanguage());
    }

    /** Calls the listener when the layout's button of that name is clicked. */
    protected Button button(String name, Button.ClickListener listener) {
        // Throws ClassCastException if the named node is not a Button.
        Button button = (Button) contentView.findNode(name);
        button.setClickListener(listener);
        return button;
    }

    /** The dialog closes when the player's event comes (a video's reward). */
    protected void closeOn(PlayerEventType event) {
        context.playerModel.addRunnableListener(this, event, this::close);
    }

    @Override
    protected void onDestroy() {
        // Drops the closeOn listeners before the base teardown, so a later event does not close a
        // destroyed dialog.
        context.playerModel.removeListeners(this);
        super.onDestroy();
    }
}
