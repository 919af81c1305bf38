package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.fui.tween.TweenBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeysTest {
    static GdxTestSupport gdx;
    static TestApp app;

    @BeforeClass
    public static void open() {
        gdx = GdxTestSupport.open(TestApp::new);
        app = (TestApp) gdx.app;
    }

    @AfterClass
    public static void close() throws InterruptedException {
        gdx.close();
    }

    @Test
    public void tPausesPStepsOneFrameF5RestartsEscapeExits() throws Exception {
        for (int i = 0; i < 300 && app.getCurrentScene() == null; i++)
            gdx.frames(1);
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
        assertEquals(paused - GdxTestSupport.DELTA, box.getAlpha(), 0.0001f);
        gdx.run(() -> app.keyUp(Keys.T));
        gdx.frames(6);
        assertEquals(paused - 7 * GdxTestSupport.DELTA, box.getAlpha(), 0.0001f);

        gdx.run(() -> app.keyUp(Keys.F5));
        for (int i = 0; i < 300 && app.getCurrentScene() == null; i++)
            gdx.frames(1);
        assertTrue(first.disposed);
        assertNotSame(first, app.getCurrentScene());

        gdx.run(() -> app.keyUp(Keys.ESCAPE));
        assertTrue(gdx.waitForExit());
        assertTrue(app.disposed);
    }
}
