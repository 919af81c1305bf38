/*
 * Starts the game on desktop through LWJGL3 in a 540 by 960 window titled Block Puzzle, handing
 * GameApplication a DesktopSdk as its platform SDK.
 */
package crazy.puzzle;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.mivinex.master.GameApplication;

/**
 * The desktop start: the game in a 540x960 window, with the desktop SDK.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Block Puzzle");
        config.setWindowedMode(540, 960);
        // The Lwjgl3Application constructor runs the game loop, so main returns only after the
        // window closes.
        new Lwjgl3Application(new GameApplication(new DesktopSdk()), config);
    }
}
