/*
 * Base for the scratch and spin dialogs: subclasses call givePrize once their game shows a result,
 * and every close restarts the game system.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.jsonmeta.RedPacketMeta;
import com.ui.UiNode;

/**
 * A dialog that gives a gold prize: one to three times the gold of the player's red-packet rule,
 * added to the player's gold and shown in its "prize" text. The game's clock, stopped while it is
 * open, runs again when it closes.
 */
public class PrizeDialog extends GameDialog {
    public PrizeDialog(String uiPath) {
        super(uiPath);
    }

    protected void givePrize() {
        StageGame stage = context.playerModel.stageGame;
        RedPacketMeta.RuleConfig rule = stage.findRedPacketRuleByGold();
        // Falls back to 100 gold when no rule matches. random(1, 3) is inclusive, so a 50-gold
        // rule gives 50, 100 or 150.
        long prize = (rule == null ? 100 : rule.bubbleGold) * MathUtils.random(1, 3);
        stage.setGold(stage.getGold().toLong() + prize);
        contentView.setValue("var", prize);
        contentView.refresh();
        contentView.findNode("prize").setVisible(true);
    }

    @Override
    public boolean onClose(UiNode.UiTextEntry entry, boolean destroy) {
        // Restarts the clock on every close, whatever way the dialog was closed.
        context.gameSystem.start();
        return true;
    }
}
