package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.fui.tween.EaseType;
import com.fui.tween.TweenBuilder;

import org.junit.ClassRule;
import org.junit.Test;

public class NodesTest {
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
    final TestApp app = (TestApp) gdx.app;
    final Scene scene = enter();

    private Scene enter() {
        gdx.framesUntil(() -> app.getCurrentScene() != null);
        return app.getCurrentScene();
    }

    @Test
    public void aLayoutTreeDraws() {
        Label title = (Label) scene.findNode("btn", "title");
        Pixmap shot = gdx.call(() -> {
            title.setTextArg("n", 5);
            title.refresh();
            app.render();
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, 540, 960, true);
            Pixmap pixmap = new Pixmap(540, 960, Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            PixmapIO.writePNG(Gdx.files.absolute("/tmp/ui-nodes.png"), pixmap);
            return pixmap;
        });
        assertEquals("OK 5", title.shown);
        assertEquals(0xE53935FF, shot.getPixel(70, 80));
        assertEquals(0x1E88E5FF, shot.getPixel(200, 370));
        assertEquals(0x000000FF, shot.getPixel(300, 80));
    }

    @Test
    public void tweensMoveScaleFadeCallAndStop() {
        Sprite node = gdx.call(() -> new Sprite("test/red"));
        Label label = gdx.call(() -> new Label("test/font", "0"));
        int[] calls = new int[1];
        gdx.run(() -> {
            scene.addChild(node);
            node.runTween(TweenBuilder.sequence(TweenBuilder.moveTo(0.5f, 100, 50, EaseType.QuadOut),
                    TweenBuilder.wait(0.25f), TweenBuilder.scaleTo(0.25f, 2)));
            node.runTween(TweenBuilder.parallel(TweenBuilder.alphaTo(1, 0),
                    TweenBuilder.call(() -> calls[0]++).setRepeat(2).wait(0.5f)));
            label.runTween(TweenBuilder.easeTo(1, 100, EaseType.QuadOut));
        });
        gdx.frames(36);
        assertEquals(100, node.getX(), 0);
        assertEquals(50, node.getY(), 0);
        assertEquals(1, node.getScale(), 0);
        assertEquals(0.4f, node.getAlpha(), 0.01f);
        assertEquals(3, calls[0]);
        assertEquals("84", label.shown);
        gdx.frames(30);
        assertEquals(2, node.getScale(), 0);
        assertEquals(0, node.getAlpha(), 0);
        assertEquals("100", label.shown);

        gdx.run(() -> node.runTween(TweenBuilder.alphaTo(1, 1)));
        gdx.frames(6);
        gdx.run(node::stopAll);
        float stopped = node.getAlpha();
        gdx.frames(6);
        assertEquals(stopped, node.getAlpha(), 0);

        gdx.run(() -> {
            node.runTween(TweenBuilder.alphaTo(1, 0));
            node.runTween(TweenBuilder.removeAfter(0.1f));
        });
        gdx.frames(12);
        assertTrue(node.disposed);
        assertNull(node.parent);
        float removed = node.getAlpha();
        gdx.frames(6);
        assertEquals(removed, node.getAlpha(), 0);
    }

    @Test
    public void aButtonIsClickedByATouchReleasedOverIt() {
        int[] clicks = new int[1];
        ((Button) scene.findNode("btn")).setClickListener(button -> clicks[0]++);
        gdx.run(() -> {
            app.touchDown(50, 320, 0, 0);
            app.touchUp(60, 330, 0, 0);
        });
        assertEquals(1, clicks[0]);
        gdx.run(() -> {
            app.touchDown(50, 320, 0, 0);
            app.touchDragged(400, 700, 0);
            app.touchUp(400, 700, 0, 0);
            app.touchDown(400, 700, 0, 0);
            app.touchUp(50, 320, 0, 0);
        });
        assertEquals(1, clicks[0]);
    }

    @Test
    public void aStatePageChangesTheLookOfTheNodesBoundToIt() {
        BaseGame box = scene.findNode("box");
        gdx.run(() -> scene.stateComp.setState("state", "b"));
        assertEquals("b", scene.stateComp.getState("state"));
        assertEquals(200, box.getX(), 0);
        assertEquals("test/blue", box.imageName);
        gdx.run(() -> scene.stateComp.setState("state", "a"));
        assertEquals(20, box.getX(), 0);
        assertEquals("test/red", box.imageName);
    }

    public static class TestPopup extends Popup {
        final float value;

        public TestPopup(int unused, float value) {
            this.value = value;
            initFUI("test/main");
        }
    }

    @Test
    public void openDialogTakesTheMatchingConstructorAndAClosedPopupTellsItsListener() {
        TestPopup popup = gdx.call(() -> (TestPopup) scene.openDialog(TestPopup.class, 1, 2.5f));
        assertEquals(2.5f, popup.value, 0);
        assertTrue(popup.contentView.findNode("box") instanceof Sprite);
        assertEquals(scene, popup.parent);
        int[] closed = new int[1];
        popup.setCloseListener(closedPopup -> closed[0]++);
        gdx.run(popup::close);
        assertTrue(popup.disposed);
        assertEquals(1, closed[0]);
    }
}
