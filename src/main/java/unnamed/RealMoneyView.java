/*
 * Registers itself as Game.wallet on construction. Its update must be called each frame: it shows
 * or hides the view and eases the shown amount toward the stage's value. The text is rewritten
 * only when the shown amount changes.
 */
package unnamed;

import com.fui.tween.TweenBuilder;
import com.ui.BaseGame;

/**
 * The player's real money on the main screen (its node's child "amount"), shown while real money
 * is on. It counts up to a new amount, and money coming in plays its effect.
 */
public class RealMoneyView implements Game.Wallet {
    private final GameScreen screen;
    private final BaseGame root;
    private final BaseGame amount;
    /** The amount shown, in 1/10000 units. */
    private float shown = -1;

    public RealMoneyView(GameScreen screen, BaseGame root) {
        this.screen = screen;
        this.root = root;
        amount = root.findNode("amount");
        Game.wallet = this;
    }

    @Override
    public void onRealMoneyAdded(long added) {
        // Losses change the figure without the effect.
        if (added > 0)
            playEffect();
    }

    public void update(float delta) {
        StageGame stage = screen.playerModel.stageGame;
        root.setVisible(stage.isRealMoneyEnabled());
        long value = stage.getRealMoneyValue();
        // Counts up in well under a second; anything else shows at once.
        float next = shown < 0 || shown > value ? value
                : Math.min(value, shown + Math.max(value - shown, 500) * delta * 6);
        // Example: shown 1000, value 1100, delta 0.016: step = max(100, 500) * 0.016 * 6 = 48, so
        // next is 1048. The 500 floor keeps small gains from crawling.
        if (next != shown) {
            shown = next;
            // The cast truncates to whole 1/10000 units before formatting.
            amount.setText("$" + NumberFormatter.formatMoney((long) shown));
        }
    }

    public void playEffect() {
        // Stops running tweens and resets scale, so repeated effects always start from size 1.
        root.stopAll();
        root.setScale(1);
        root.runTween(TweenBuilder.sequence(TweenBuilder.scaleTo(0.15f, 1.25f), TweenBuilder.scaleTo(0.15f, 1)));
    }
}
