/*
 * Wires five star buttons and a close button; each star records the rating and closes the dialog.
 * A five-star rating also flags the stage with the variant and a store click, then asks the SDK
 * bridge to rate. onClose records whether any star was tapped.
 */
package unnamed;

import com.badlogic.gdx.utils.ObjectMap;
import com.mivinex.sdk.TaskActionType;
import com.ui.UiNode;

/**
 * The rating prompt, variant 1 at level 4 and 2 at level 11: five stars to rate; five stars go on
 * to the store's rating (a reward waits on the way back, StageGame.onShow). Each step is told to
 * the SDK.
 */
public class RewardPopup extends GameDialog {
    private final int variant;
    /**
     * 0 until any star is tapped, then 1; sent as isRate on close.
     */
    private int rated;

    public RewardPopup(int variant) {
        super("main/界面组件/rating");
        this.variant = variant;
        context.recordTaskAction(TaskActionType.Rating_Show, variant);
        for (int i = 1; i <= 5; i++) {
            // Copies i into an effectively final local so each lambda captures its own star count.
            int stars = i;
            button("star" + i, button -> rate(stars));
        }
        button("closeBtn", button -> {
            context.recordTaskAction(TaskActionType.Rating_Cancel, variant);
            close();
        });
    }

    private void rate(int stars) {
        // Set before close, so the value is in place whenever onClose runs.
        rated = 1;
        context.recordTaskAction(TaskActionType.Rating_Rate, values("rate_index", stars));
        // Ratings of 1 to 4 only record the rate and close.
        if (stars == 5) {
            context.recordTaskAction(TaskActionType.Rating_Gp, variant);
            StageGame stage = context.playerModel.stageGame;
            stage.setEnterType(variant);
            stage.setClickGp(true);
            context.sdkBridge.onRate();
        }
        close();
    }

    private ObjectMap<String, Object> values(String key, int value) {
        ObjectMap<String, Object> values = new ObjectMap<>();
        // Every payload carries the variant as rate_enterType: variant 2 with 4 stars gives
        // rate_enterType=2, rate_index=4.
        values.put("rate_enterType", variant);
        values.put(key, value);
        return values;
    }

    @Override
    public boolean onClose(UiNode.UiTextEntry entry, boolean destroy) {
        context.recordTaskAction(TaskActionType.Rating_Close, values("isRate", rated));
        return true;
    }
}
