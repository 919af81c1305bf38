/*
 * Pure functions from button type and current stage to lock and red-dot state. Any type other than
 * 1 uses the spin stage.
 */
package unnamed;

import com.ui.Button;

/**
 * When the scratch (type 1) and spin (type 2) buttons open, and their red dots with them.
 */
public class RedDotRules {
    /** The stage from which each type opens. */
    static final int SCRATCH_STAGE = 3, SPIN_STAGE = 5;

    /** Stages still to clear before the type opens; 0 once open. */
    public static int levelsToUnlock(int type, int stage) {
        // Example: scratch at stage 1 gives 3 - 1 = 2; at stage 4, max(0, -1) gives 0.
        return Math.max(0, (type == 1 ? SCRATCH_STAGE : SPIN_STAGE) - stage);
    }

    /** Whether the type's red dot follows its rule: from its opening stage. */
    public static boolean isRuleActive(int type, int stage) {
        return levelsToUnlock(type, stage) == 0;
    }

    /** Shows the button; before it opens its dot is off and it shows its lock. */
    public static void bindDot(Button button, int type, int stage) {
        button.setVisible(true);
        // The lock state is set either way. showRedot is only touched while locked; once open, its
        // state is left as it was.
        button.stateComp.setState("lock", isRuleActive(type, stage) ? "no" : "yes");
        if (!isRuleActive(type, stage))
            button.stateComp.setState("showRedot", "no");
    }
}
