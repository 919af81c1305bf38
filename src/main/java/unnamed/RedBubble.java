/*
 * A button that keeps its board row and column, set by setGridPos. A click reports the rule's gold
 * to the SDK, tells the stage to drop the bubble at that cell, then removes the bubble from the
 * scene.
 */
package unnamed;

import com.jsonmeta.RedPacketMeta;
import com.mivinex.sdk.TaskActionType;
import com.ui.BaseGame;
import com.ui.Button;

/**
 * A red-packet bubble on a block of the board; it goes with the block. Tapped, it gives the gold
 * of the player's red-packet rule (the SDK credits it) and goes.
 */
public class RedBubble extends Button {
    private int row;
    private int col;

    public interface RemoveListener {
        void onRemove(BaseGame removed);
    }

    public RedBubble() {
        setImage("main/img/red_bubble");
        setSize(84, 84);
        setAnchor(0.5f, 0.5f, true);
        setClickListener(button -> {
            StageGame stage = Game.context.playerModel.stageGame;
            RedPacketMeta.RuleConfig rule = stage.findRedPacketRuleByGold();
            // Reports 0 when no rule matches.
            Game.context.recordTaskAction(TaskActionType.ClickRedBubble, rule == null ? 0L : rule.bubbleGold);
            // Uses the stored grid position, which stays 0,0 unless setGridPos was called.
            stage.removeRedBubble(row, col);
            remove();
        });
    }

    /** The listener hears of the bubble's removal, from wherever it comes. */
    public void setRemoveListener(RemoveListener listener) {
        addNodeListener(listener::onRemove);
    }

    public void setGridPos(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
