// Stand-in for the game-statistics SDK: each report is a log line under the tag "GameStats".
package unnamed;

import android.content.Context;
import android.util.Log;

public class GameStats {

    private static final String TAG = "GameStats";
    private static final GameStats instance = new GameStats();

    public static GameStats getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public void setGameTime(int time) {
        Log.i(TAG, "game time " + time);
    }

    public void onStageFinished(int level) {
        Log.i(TAG, "stage finished " + level);
    }
}
