/*
 * Toggles the sound and music flags in the game's settings, saving after each change and showing
 * it in the button's switch state. Each language item sets the player's language and retranslates
 * this dialog at once.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;
import com.ui.BaseGame;
import com.ui.Button;
import com.ui.GameApp;
import com.ui.ScrollableList;

/**
 * The settings: sound and music on or off, and the language, from GameSettings' list; all kept.
 */
public class SettingDialog extends GameDialog {
    public SettingDialog() {
        super("main/界面组件/settings");
        GameApp.GameSettings settings = game.settings;
        Button sound = button("soundBtn", button -> {
            // Flip, then save, then redraw, so the stored and shown states always match.
            settings.soundEnabled = !settings.soundEnabled;
            settings.save();
            showSwitch(button, settings.soundEnabled);
        });
        Button music = button("musicBtn", button -> {
            settings.musicEnabled = !settings.musicEnabled;
            settings.save();
            showSwitch(button, settings.musicEnabled);
        });
        // Shows the saved states when the dialog opens.
        showSwitch(sound, settings.soundEnabled);
        showSwitch(music, settings.musicEnabled);
        Array<BaseGame> items = ((ScrollableList) contentView.findNode("langList")).getItems();
        for (int i = 0; i < items.size; i++) {
            // Item i maps to languageCodes[i], so the list must not have more items than there are
            // codes.
            String code = GameApp.GameSettings.languageCodes[i];
            ((Button) items.get(i).findNode("btn")).setClickListener(button -> {
                context.playerModel.setLanguage(code);
                // Retranslates this dialog's layout at once; the player model keeps the choice.
                contentView.applyLanguage(code);
            });
        }
        button("closeBtn", button -> close());
    }

    private static void showSwitch(Button button, boolean on) {
        button.stateComp.setState("switch", on ? "on" : "off");
    }
}
