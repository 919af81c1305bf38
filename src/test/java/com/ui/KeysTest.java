/*
 * Checks the debug keys that GameApp handles in keyUp. T toggles pausing, P advances one frame
 * while paused, F5 rebuilds the current scene, and Escape closes and disposes the app. The box's
 * alpha under a one-second fade to 0 serves as a frame counter, since each stepped frame lowers it
 * by DELTA.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.fui.tween.TweenBuilder;

import org.junit.ClassRule;
import org.junit.Test;

public class KeysTest {
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
    final TestApp app = (TestApp) gdx.app;

    @Test
    public void tPausesPStepsOneFrameF5RestartsEscapeExits() throws Exception {
        gdx.framesUntil(() -> app.getCurrentScene() != null);
        Scene first = app.getCurrentScene();
        BaseGame box = first.findNode("box");
        gdx.run(() -> box.runTween(TweenBuilder.alphaTo(1, 0)));
        gdx.frames(6);
        gdx.run(() -> app.keyUp(Keys.T));
        float paused = box.getAlpha();
        gdx.frames(6);
        assertEquals(paused, box.getAlpha(), 0);
        gdx.run(() -> app.keyUp(Keys.P));
        gdx.frames(6);
        // Six frames after P lower the alpha by only one DELTA, so P steps a single frame and the
        // game stays paused.
        assertEquals(paused - GdxTestSupport.DELTA, box.getAlpha(), 0.0001f);
        gdx.run(() -> app.keyUp(Keys.T));
        gdx.frames(6);
        // Unpaused, six more frames add six DELTAs to the one from P, seven since the pause in
        // all.
        assertEquals(paused - 7 * GdxTestSupport.DELTA, box.getAlpha(), 0.0001f);

        gdx.run(() -> app.keyUp(Keys.F5));
        // F5 clears the current scene until its replacement is entered, so the test waits for a
        // new one.
        gdx.framesUntil(() -> app.getCurrentScene() != null);
        assertTrue(first.disposed);
        assertNotSame(first, app.getCurrentScene());

        gdx.run(() -> app.keyUp(Keys.ESCAPE));
        assertTrue(gdx.waitForExit());
        assertTrue(app.disposed);
    }
}
