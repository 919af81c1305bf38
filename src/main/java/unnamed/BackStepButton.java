/*
 * Undo button whose click asks the current stage whether an undo is allowed. If it is, the button
 * requests the back-step video ad. If not, the current GameScreen shows a tip for the result code.
 */
package unnamed;

import com.mivinex.master.AdPointId;
import com.mivinex.master.ResultCode;
import com.ui.Button;

/**
 * The undo button of the main screen: where the stage allows an undo, a rewarded video buys it
 * (the screen then puts the board and the piece back); else the screen says why not.
 */
public class BackStepButton extends Button {
    public BackStepButton() {
        setClickListener(button -> {
            ResultCode code = Game.context.playerModel.stageGame.checkBackStep();
            if (code.isOk())
                Game.context.showVideo(AdPointId.VideoBackStep);
            else
                ((GameScreen) app.getCurrentScene()).showTipFor(code);
        });
    }
}
