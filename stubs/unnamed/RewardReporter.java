// Stand-in for the analytics reports of the reward dialogs and the SDK bridge: each report is a log
// line under the tag "RewardReporter".
package unnamed;

import android.util.Log;

public class RewardReporter {

    private static final String TAG = "RewardReporter";

    public static void reportShow(int trigger, RequestParams params) {
        Log.i(TAG, "show trigger=" + trigger + " " + params);
    }

    public static void reportReward(int type, float money) {
        Log.i(TAG, "reward type=" + type + " money=" + money);
    }

    public static void reportRewardAmount(int rewardType, long rawAmount) {
        Log.i(TAG, "reward type=" + rewardType + " raw=" + rawAmount);
    }

    public static void report(int position, RequestParams params) {
        Log.i(TAG, "report position=" + position + " " + params);
    }

    public static void reportCash(int statisTag, float amount) {
        Log.i(TAG, "cash tag=" + statisTag + " amount=" + amount);
    }
}
