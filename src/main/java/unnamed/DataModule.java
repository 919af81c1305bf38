/*
 * Hooks the player module's tick and pause so the shared DataSaver writes only when something has
 * marked the save dirty.
 */
package unnamed;

import com.mivinex.master.PlayerModule;

/**
 * Writes the save that the game only marked as changed: every second, and when the game pauses.
 */
public class DataModule extends PlayerModule {
    @Override
    public void onTick() {
        // Relies on SaveRegistry.dataSaver being set; a null one would throw here.
        SaveRegistry.dataSaver.saveIfDirty();
    }

    @Override
    public void onPause() {
        SaveRegistry.dataSaver.saveIfDirty();
    }
}
