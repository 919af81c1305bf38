/*
 * Android entry point: onCreate builds the SdkCenter bridge, sets up its ad listener and hands it
 * to GameApplication, which libGDX then hosts in this activity. The lifecycle callbacks forward to
 * the bridge. Pause also passes whether the activity is finishing, and destroy releases the bridge
 * before the base class tears the activity down.
 */
package crazy.puzzle;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.mivinex.master.GameApplication;

import unnamed.SdkCenter;

/**
 * The Android start: the SDK bridge, made on the UI thread, and the game on it, which becomes the
 * bridge's listener, in libGDX's view. The activity's pause, resume and destroy reach the bridge.
 */
public class GameActivity extends AndroidApplication {
    public SdkCenter sdkCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initialize, so the game receives a bridge with its ad listener already
        // set up.
        sdkCenter = new SdkCenter(this);
        sdkCenter.initAdListener();
        initialize(new GameApplication(sdkCenter), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkCenter.onPauseSdk(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkCenter.onResumeSdk();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity still exists.
        sdkCenter.release();
        super.onDestroy();
    }
}
