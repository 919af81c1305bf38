package unnamed;

import com.mivinex.master.PlayerModule;

/**
 * The player's stage module; the stages themselves are played in StageGame.
 */
public class StageModule extends PlayerModule {
}
