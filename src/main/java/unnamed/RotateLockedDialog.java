/*
 * Requests the rotate video on WATCH and closes itself when the rotate reward event arrives; CLOSE
 * just closes.
 */
package unnamed;

import com.mivinex.master.AdPointId;
import com.mivinex.master.PlayerEventType;

/**
 * No free rotation is left: WATCH plays a video whose reward gives two more (and closes this).
 */
public class RotateLockedDialog extends GameDialog {
    public RotateLockedDialog() {
        super("main/界面组件/rotate_locked");
        // Stays open while the video plays; only the reward event closes it.
        button("watchBtn", button -> context.showVideo(AdPointId.Video_Rotate));
        button("closeBtn", button -> close());
        closeOn(PlayerEventType.onRotateCountReward);
    }
}
