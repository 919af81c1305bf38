/*
 * A process-wide singleton over the cash preferences. Each call reopens the store through the app
 * context and reads or writes the balance or the level directly, so nothing is cached in memory.
 * showRedBubble only writes a debug log line with the current balance.
 */
package unnamed;

import android.app.Activity;

import com.calrero.fwk.utils.AppContext;
import com.calrero.fwk.utils.DebugLog;
import com.calrero.fwk.utils.PrefStore;
import com.calrero.fwk.utils.PrefStoreProvider;

/**
 * The player's cash balance, in raw units of 1/10000 (25000 is 2.5), and the level the rewards
 * are given for. Both persist in the "cash" preferences.
 */
public class CashManager {

    private static final CashManager instance = new CashManager();

    public static CashManager getInstance() {
        return instance;
    }

    private PrefStore store() {
        return PrefStoreProvider.get(AppContext.get(), "cash");
    }

    public long getCash() {
        // Defaults to 0 before any cash has been stored.
        return store().getLong("cash", 0L);
    }

    /** A negative delta takes cash away. */
    public void addCash(long delta) {
        // Example: a balance of 25000 with a delta of -5000 stores 20000, which is 2.5 down to
        // 2.0.
        store().putLong("cash", getCash() + delta);
    }

    public int getLevel() {
        return store().getInt("level", 0);
    }

    public void setLevel(int level) {
        store().putInt("level", level);
    }

    /** The game draws the red bubble in its own scene; here it is only logged, with the balance. */
    public void showRedBubble(Activity activity) {
        DebugLog.logDebug("CashManager", "red bubble shown, cash " + getCash());
    }
}
