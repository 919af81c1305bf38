/*
 * Starts per-frame updates when SPIN is tapped. act turns the wheel while a two-second countdown
 * runs and gives the prize once the countdown ends.
 */
package unnamed;

import com.ui.BaseGame;

/**
 * The lucky wheel: SPIN turns it for two seconds, slowing down, then shows the prize.
 */
public class SpinDialog extends PrizeDialog {
    private final BaseGame wheel;
    /**
     * -1 before the spin; counts down from 2 during it.
     */
    private float spinLeft = -1;

    public SpinDialog() {
        super("main/界面组件/spin");
        wheel = contentView.findNode("wheel");
        button("spinBtn", button -> {
            if (spinLeft < 0) {
                spinLeft = 2;
                button.setVisible(false);
                scheduleUpdate();
            }
        });
        button("closeBtn", button -> close());
    }

    @Override
    public void act(float delta) {
        if (spinLeft <= 0)
            return;
        spinLeft -= delta;
        // Speed is 540 degrees a second times the time left, so the wheel slows linearly: with 1 s
        // left and delta 0.016 it turns 8.64 degrees that frame.
        wheel.setRotation(wheel.layout.rotation + 540 * Math.max(spinLeft, 0) * delta);
        // Reached on the frame the countdown crosses zero; later frames return early, so the prize
        // is given once.
        if (spinLeft <= 0)
            givePrize();
    }
}
