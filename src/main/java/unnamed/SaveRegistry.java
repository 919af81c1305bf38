/*
 * A static holder that stays null until set; DataModule reads it on every tick and pause.
 */
package unnamed;

import com.mivinex.master.DataSaver;

/**
 * Where the game's save is found; GameContext sets it before the player starts.
 */
public class SaveRegistry {
    public static DataSaver dataSaver;
}
