/*
 * Static holders shared across the game. fireEvent forwards to the context's player model, so
 * context must be set before any event fires.
 */
package unnamed;

import com.mivinex.master.GameContext;
import com.mivinex.master.PlayerEventType;
import com.ui.TaskScheduler;

/**
 * The game's shared parts, set by GameContext as it starts the player: the game, the player's
 * scheduler, the StageGame, and the wallet told of real-money changes.
 */
public class Game {
    /**
     * Null until set; fireEvent reads it on every call.
     */
    public static GameContext context;
    public static TaskScheduler timer;
    public static StageGame stageGame;
    /** Until a view shows the money, nobody is told. */
    public static Wallet wallet = added -> {
    };

    public interface Wallet {
        /** added is the change, in 1/10000 units, negative when the money went down. */
        void onRealMoneyAdded(long added);
    }

    /** Queues the event for the player's listeners. */
    public static void fireEvent(PlayerEventType event, Object... args) {
        // Would throw a NullPointerException if called before GameContext sets context.
        context.playerModel.dispatchEvent(event, args);
    }
}
