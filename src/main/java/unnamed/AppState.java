/*
 * A per-process singleton that records facts about the launch. init counts launches in the
 * app_state preferences to detect the very first open. It also marks the start mode cold on the
 * first init in this process and warm on every later one. isSkipLoading derives from that mode.
 */
package unnamed;

import android.content.Context;

import com.calrero.fwk.utils.PrefStore;
import com.calrero.fwk.utils.PrefStoreProvider;

/**
 * The state of this launch: whether it is the first open ever (the launches are counted in the
 * "app_state" preferences) and whether the process was already started before ("warm") or not
 * ("cold").
 */
public class AppState {

    private static final AppState instance = new AppState();

    private boolean firstOpen;
    private String startMode;

    public static AppState getInstance() {
        return instance;
    }

    /** Records this launch; the intercept serve id is not needed for it. */
    public void init(int serveId, Context context) {
        // The field lives in the static instance, so it survives as long as the process. It is
        // null only before the first init, which gives cold, and every later init gives warm.
        startMode = startMode == null ? "cold" : "warm";
        PrefStore store = PrefStoreProvider.get(context, "app_state");
        int launches = store.getInt("launches", 0);
        // Example: a stored count of 0 sets firstOpen and stores 1. The next launch reads 1, so
        // firstOpen is false.
        firstOpen = launches == 0;
        store.putInt("launches", launches + 1);
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * Signs the player in. This game keeps its user data on the device and signs no one in, so
     * there is nothing to do.
     */
    public void prepare(Context context) {
    }

    public String getStartMode() {
        return startMode;
    }

    /** A warm start finds the game loaded before in this process, so it may skip the loading. */
    public boolean isSkipLoading() {
        // Also false before init, because startMode is null until then.
        return "warm".equals(startMode);
    }
}
