/*
 * Builds the game-over dialog from its layout, animates the progress bar and wires revive and
 * restart. setOnRestart must be called before RESTART is tapped, since its handler runs onRestart
 * directly. REVIVE does not close the dialog itself; the revive reward event does, through
 * closeOn.
 */
package unnamed;

import com.fui.tween.EaseType;
import com.fui.tween.TweenBuilder;
import com.mivinex.master.AdPointId;
import com.mivinex.master.PlayerEventType;
import com.mivinex.sdk.TaskActionType;
import com.ui.ProgressBar;

/**
 * No move is left: the level's progress falls from what it was to what failing leaves, with the
 * total score. REVIVE watches a video, whose reward revives the board; RESTART starts the round
 * again.
 */
public class GameOverPanel extends GameDialog {
    private Runnable onRestart;

    public GameOverPanel(float progress, float progressBefore, long score) {
        super("main/界面组件/game_over");
        contentView.setValue("var", score);
        contentView.refresh();
        ProgressBar bar = (ProgressBar) contentView.findNode("progress");
        // Starts at the old value so the tween shows the drop.
        bar.setProgress(progressBefore);
        // A 0.6 s QuadOut tween toward progress, with a 0.4 s wait.
        bar.runTween(TweenBuilder.valueTo(0.6f, progress, EaseType.QuadOut).wait(0.4f));
        button("reviveBtn", button -> {
            context.recordTaskAction(TaskActionType.ReLiveClick);
            context.showVideo(AdPointId.Video_ReLive);
        });
        button("restartBtn", button -> {
            // Closes first, then runs the restart handler.
            close();
            onRestart.run();
        });
        closeOn(PlayerEventType.onReLiveReward);
    }

    public void setOnRestart(Runnable onRestart) {
        this.onRestart = onRestart;
    }
}
