/*
 * Drives a TestApp in a real libGDX window to check four things. Setup loads the initial group and
 * enters the start scene. loadWithProgress reports values before a final completed one.
 * switchScene disposes the old scene. A window resize refits the scene against the 540x960 design.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.FloatArray;

import org.junit.ClassRule;
import org.junit.Test;

public class GameAppTest {
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
    final TestApp app = (TestApp) gdx.app;

    @Test
    public void setupLoadsWithProgressAndEntersTheStartSceneFittedToTheWorld() throws Exception {
        assertNull(app.getCurrentScene());
        gdx.framesUntil(() -> app.getCurrentScene() != null);
        Scene first = app.getCurrentScene();
        assertTrue(first.findNode("box") instanceof Sprite);
        assertEquals(540, first.getWidth(), 0);
        assertEquals(960, first.getHeight(), 0);

        FloatArray progress = new FloatArray();
        gdx.run(() -> {
            app.config.groups.get("main").textures.add("main/fonts/Font6");
            // A completed report is stored as value + 10, so the last entry is 11 only when the
            // final call passes 1 with complete set; the wait runs until some entry goes above 10.
            app.loadWithProgress("main", (value, complete) -> progress.add(complete ? value + 10 : value));
        });
        gdx.framesUntil(() -> progress.size > 0 && progress.peek() > 10);
        assertTrue(progress.toString(), progress.size > 1 && progress.peek() == 11);

        gdx.run(() -> app.switchScene(TestApp::scene));
        gdx.frames(2);
        assertNotSame(first, app.getCurrentScene());
        // The frames after the switch are enough for the old scene to be replaced and disposed.
        assertTrue(first.disposed);

        gdx.run(() -> Gdx.graphics.setWindowedMode(600, 800));
        // The resize reaches the app through the window loop, not at once, so the test polls the
        // real width for up to five seconds (50 tries of 100 ms) before checking the scene.
        for (int i = 0; i < 50 && gdx.call(() -> Gdx.graphics.getWidth()) != 600; i++)
            Thread.sleep(100);
        // 960 * 600 / 800 = 720 is wider than the design's 540, so the height is fixed: 720x960.
        assertEquals(720, app.getCurrentScene().getWidth(), 0);
        assertEquals(960, app.getCurrentScene().getHeight(), 0);
    }
}
