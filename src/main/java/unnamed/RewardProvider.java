/*
 * Creates the shared RewardManager once, when the class loads, and returns that same instance on
 * every call.
 */
package unnamed;

/**
 * Hands out the one RewardManager the reward dialogs share.
 */
public class RewardProvider {

    private static final RewardManager rewardManager = new RewardManager();

    public static RewardManager getRewardManager() {
        return rewardManager;
    }
}
