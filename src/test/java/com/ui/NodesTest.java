/*
 * Uses the TestApp window to check real layouts, tweens, touches, lists, particles and trail
 * ribbons, reading both node state and the drawn frame's pixels. All tests share one scene,
 * entered through framesUntil. Nodes are built and changed inside gdx.call or gdx.run, so the work
 * runs on the GL thread with the fixed frame time. Helpers capture the framebuffer, count reddish
 * pixels in a rectangle, and replay a drag as four moves two frames apart.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.fui.tween.EaseType;
import com.fui.tween.TweenBuilder;

import org.junit.ClassRule;
import org.junit.Test;

import java.lang.reflect.Proxy;

public class NodesTest {
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
    final TestApp app = (TestApp) gdx.app;
    /**
     * Field initialisers run for each test method, but the app lives for the whole class, so once
     * a scene exists framesUntil returns without rendering.
     */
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
            // The label's text argument and refresh are applied in the same task that draws the
            // frame, so the capture shows the updated text.
            return shot("ui-nodes");
        });
        assertEquals("OK 5", title.shown);
        // Pixels are RGBA8888 ints; the capture was flipped on read, so these coordinates count
        // from the top like window coordinates.
        assertEquals(0xE53935FF, shot.getPixel(70, 80));
        assertEquals(0x1E88E5FF, shot.getPixel(200, 370));
        assertEquals(0x000000FF, shot.getPixel(300, 80));
    }

    @Test
    public void tweensMoveScaleFadeCallAndStop() {
        // Nodes are made inside gdx.call so whatever they create is created on the GL thread.
        Sprite node = gdx.call(() -> new Sprite("test/red"));
        Label label = gdx.call(() -> new Label("main/fonts/Font6", "0"));
        int[] calls = new int[1];
        gdx.run(() -> {
            scene.addChild(node);
            node.runTween(TweenBuilder.sequence(TweenBuilder.moveTo(0.5f, 100, 50, EaseType.QuadOut),
                    TweenBuilder.wait(0.25f), TweenBuilder.scaleTo(0.25f, 2)));
            node.runTween(TweenBuilder.parallel(TweenBuilder.alphaTo(1, 0),
                    TweenBuilder.call(() -> calls[0]++).setRepeat(2).wait(0.5f)));
            label.runTween(TweenBuilder.easeTo(1, 100, EaseType.QuadOut));
        });
        // 36 frames are 0.6 s. The 0.5 s move is done and the sequence is inside its 0.25 s wait,
        // so scale is still 1. The 1 s fade is at 1 - 0.6 = 0.4. QuadOut gives 1 - (1 - 0.6)^2 =
        // 0.84, so the label shows 84.
        gdx.frames(36);
        assertEquals(100, node.getX(), 0);
        assertEquals(50, node.getY(), 0);
        assertEquals(1, node.getScale(), 0);
        assertEquals(0.4f, node.getAlpha(), 0.01f);
        // The call ran once and then its two repeats.
        assertEquals(3, calls[0]);
        assertEquals("84", label.shown);
        // After 66 frames (1.1 s) the sequence's 0.5 + 0.25 + 0.25 = 1 s has passed, and the fade
        // and the ease have each run their full second.
        gdx.frames(30);
        assertEquals(2, node.getScale(), 0);
        assertEquals(0, node.getAlpha(), 0);
        assertEquals("100", label.shown);

        gdx.run(() -> node.runTween(TweenBuilder.alphaTo(1, 1)));
        gdx.frames(6);
        // stopAll halts the running fade, so later frames leave the alpha where it stopped.
        gdx.run(node::stopAll);
        float stopped = node.getAlpha();
        gdx.frames(6);
        assertEquals(stopped, node.getAlpha(), 0);

        gdx.run(() -> {
            node.runTween(TweenBuilder.alphaTo(1, 0));
            // removeAfter(0.1f) detaches and disposes the node after about six frames; the fade
            // started with it no longer changes alpha afterwards.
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
            // A press and a release both inside the button count as a click, even though the
            // pointer moved 10 pixels between them.
            app.touchDown(50, 320, 0, 0);
            app.touchUp(60, 330, 0, 0);
        });
        assertEquals(1, clicks[0]);
        gdx.run(() -> {
            app.touchDown(50, 320, 0, 0);
            // No click is counted for a press dragged off and released outside, or for a press
            // outside released over the button.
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
        // Switching the state page to b changes the box's position, image, colour and alpha
        // together; switching back to a restores each of them.
        gdx.run(() -> scene.stateComp.setState("state", "b"));
        assertEquals("b", scene.stateComp.getState("state"));
        assertEquals(200, box.getX(), 0);
        assertEquals("test/blue", box.imageName);
        assertEquals(0x00FF00, box.colorBits);
        assertEquals(0.5f, box.getAlpha(), 0);
        gdx.run(() -> scene.stateComp.setState("state", "a"));
        assertEquals(20, box.getX(), 0);
        assertEquals("test/red", box.imageName);
        assertEquals(0xFFFFFF, box.colorBits);
        assertEquals(1, box.getAlpha(), 0);
    }

    public static class TestPopup extends Popup {
        final float value;

        /**
         * initFUI loads test/main as the popup's contentView, so the popup holds the same box
         * sprite as the scene.
         */
        public TestPopup(int unused, float value) {
            this.value = value;
            initFUI("test/main");
        }
    }

    @Test
    public void openDialogTakesTheMatchingConstructorAndAClosedPopupTellsItsListener() {
        // openDialog picks the constructor that matches the arguments (int, float), builds the
        // popup and makes the scene its parent.
        TestPopup popup = gdx.call(() -> (TestPopup) scene.openDialog(TestPopup.class, 1, 2.5f));
        assertEquals(2.5f, popup.value, 0);
        assertTrue(popup.contentView.findNode("box") instanceof Sprite);
        assertEquals(scene, popup.parent);
        int[] closed = new int[1];
        popup.setCloseListener(closedPopup -> closed[0]++);
        // Closing disposes the popup and tells its close listener exactly once.
        gdx.run(popup::close);
        assertTrue(popup.disposed);
        assertEquals(1, closed[0]);
    }

    /** Draws a frame and saves it as /tmp/FILE.png; on the GL thread. */
    private Pixmap shot(String file) {
        // Render and read-back happen in the same GL task, so the framebuffer still holds this
        // frame when it is read.
        app.render();
        // The flipped read returns rows from the top, matching Pixmap's top-left origin; the
        // 540x960 size is the rule's window size.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, 540, 960, true);
        Pixmap shot = new Pixmap(540, 960, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, shot.getPixels(), pixels.length);
        // The PNG under /tmp lets a run's frame be looked at afterwards.
        PixmapIO.writePNG(Gdx.files.absolute("/tmp/" + file + ".png"), shot);
        return shot;
    }

    /** Draws a frame, saves it as /tmp/FILE.png and counts its red pixels in the rectangle. */
    private int redPixels(String file, int x, int y, int width, int height) {
        return gdx.call(() -> {
            Pixmap shot = shot(file);
            int red = 0;
            Color color = new Color();
            for (int i = x; i < x + width; i++) {
                for (int j = y; j < y + height; j++) {
                    Color.rgba8888ToColor(color, shot.getPixel(i, j));
                    // A pixel counts as red when its red channel is above 0.3 and its green below
                    // 0.3.
                    red += color.r > 0.3f && color.g < 0.3f ? 1 : 0;
                }
            }
            return red;
        });
    }

    private void drag(int x, int y, int toX, int toY) {
        gdx.run(() -> app.touchDown(x, y, 0, 0));
        // Four moves of a quarter of the distance each, with two frames after each, spread the
        // gesture over time as a finger would. The last two frames let the list settle before the
        // release.
        for (int step = 1; step <= 4; step++) {
            int i = step;
            // Integer division truncates, so a drag from y 250 to 100 passes 213, 175, 138 and 100
            // (250 - 150 * 1 / 4 = 250 - 37).
            gdx.run(() -> app.touchDragged(x + (toX - x) * i / 4, y + (toY - y) * i / 4, 0));
            gdx.frames(2);
        }
        gdx.frames(2);
        gdx.run(() -> app.touchUp(toX, toY, 0, 0));
    }

    @Test
    public void aParentsResizeStretchesItsRelatedChildrenAndMovesAnchoredOnes() {
        UiNode root = gdx.call(() -> new UiNode("test/relations"));
        BaseGame bar = root.findNode("bar");
        BaseGame panel = root.findNode("panel");
        // From the expectations: the bar keeps a 20 px margin on each side of the 600-wide parent
        // (600 - 2 * 20 = 560). The panel becomes half of 600x480 and its anchoring puts it at
        // 285, 360.
        gdx.run(() -> root.setSize(600, 480));
        assertEquals(560, bar.getWidth(), 0);
        assertEquals(40, bar.getHeight(), 0);
        assertEquals(20, bar.getX(), 0);
        assertEquals(300, panel.getWidth(), 0.01f);
        assertEquals(240, panel.getHeight(), 0.01f);
        assertEquals(285, panel.getX(), 0.01f);
        assertEquals(360, panel.getY(), 0.01f);
    }

    @Test
    public void aListScrollsBouncesBackCullsAndLetsItsItemsBeClicked() {
        int[] clicks = new int[1];
        UiNode root = gdx.call(() -> {
            // The item factories are registered before the layout is built, since the lists in
            // test/list make their items by these names.
            app.registry.register("item", () -> {
                Button item = new Button();
                item.setSize(200, 50);
                item.setClickListener(button -> clicks[0]++);
                return item;
            });
            app.registry.register("page", () -> {
                BaseGame page = new BaseGame();
                page.setSize(200, 100);
                return page;
            });
            // The lambda captures height for each pass, so "short" makes 40-high cells and "tall"
            // 80-high ones.
            for (int height : new int[]{40, 80}) {
                app.registry.register(height == 80 ? "tall" : "short", () -> {
                    BaseGame cell = new BaseGame();
                    cell.setSize(100, height);
                    return cell;
                });
            }
            UiNode node = new UiNode("test/list");
            scene.addChild(node);
            return node;
        });
        ScrollableList list = (ScrollableList) root.findNode("list");
        BaseGame content = list.getContent();
        // Only items inside the list's viewport are visible after the first layout: item 4 is,
        // item 5 is culled.
        assertTrue(list.getItems().get(4).isVisible());
        assertFalse(list.getItems().get(5).isVisible());

        drag(200, 250, 200, 100);
        gdx.frames(30);
        // Dragging up 150 pixels moves the content by exactly that much and settles within 30
        // frames; the drag is not taken as a click on the item under the press.
        assertEquals(-150, content.getY(), 0);
        assertEquals(0, clicks[0]);
        // After the scroll, the items moved out of view are culled and the ones that came into
        // view are shown.
        assertFalse(list.getItems().get(0).isVisible());
        assertTrue(list.getItems().get(6).isVisible());

        drag(200, 120, 200, 420);
        // Dragging down from the start pulls the content past 0, and within 60 frames it springs
        // back to exactly 0.
        assertTrue(content.getY() > 0);
        gdx.frames(60);
        assertEquals(0, content.getY(), 0);

        gdx.run(() -> {
            app.touchDown(200, 160, 0, 0);
            app.touchUp(200, 160, 0, 0);
        });
        assertEquals(1, clicks[0]);

        // released while moving, it glides on (scrolling both ways)
        gdx.run(() -> app.touchDown(200, 250, 0, 0));
        // Moves of 10 pixels per frame leave the list with speed at release, so it keeps scrolling
        // past the 50 pixels actually dragged.
        for (int y = 240; y >= 200; y -= 10) {
            int to = y;
            gdx.run(() -> app.touchDragged(200, to, 0));
            gdx.frames(1);
        }
        gdx.run(() -> app.touchUp(200, 200, 0, 0));
        gdx.frames(30);
        assertTrue(content.getY() < -60);

        // a wheel step over the list moves it once, and a drag still moves it after
        float wheeled = content.getY() - 10;
        // Gdx.input is swapped for one task so the wheel handler reads the pointer at 200, 200,
        // over the list, then it is restored before the task ends.
        Input input = Gdx.input;
        gdx.run(() -> {
            Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class[]{Input.class},
                    (proxy, method, args) -> method.getName().matches("get[XY]") ? 200 : method.invoke(input, args));
            app.scrolled(0, 1);
            Gdx.input = input;
        });
        gdx.frames(5);
        assertEquals(wheeled, content.getY(), 0);
        drag(200, 250, 200, 200);
        gdx.frames(2);
        // The 50-pixel drag after the wheel step moves the content by the same 50.
        assertEquals(wheeled - 50, content.getY(), 0);

        // a row starts below the row's tallest item
        assertEquals(80, ((ScrollableList) root.findNode("grid")).getItems().get(2).getY(), 0);

        // A page snaps on once a drag shows more than 28% of the next one, else back.
        BaseGame pages = ((ScrollableList) root.findNode("pages")).getContent();
        // A 60-pixel drag on 200-wide pages shows 30% of the next page, over the 28% threshold, so
        // the content snaps to -200.
        drag(250, 550, 190, 550);
        gdx.frames(65);
        assertEquals(-200, pages.getX(), 0);
        // From -200, a 40-pixel drag shows only 20% of the next page, so the content returns to
        // -200.
        drag(250, 550, 210, 550);
        gdx.frames(65);
        assertEquals(-200, pages.getX(), 0);
        gdx.run(root::dispose);
    }

    @Test
    public void aParticleNodeEmitsItsParticlesWhichAgeAndDieAsItsConfigSays() {
        ParticleSystem particles = gdx.call(() -> {
            // The emitter is loaded from a plist config and drawn with the test/red image, so its
            // particles show up in the red-pixel count.
            ParticleSystem node = new ParticleSystem("res/particles/gem_break.plist");
            scene.addChild(node);
            node.setImage("test/red");
            node.setPosition(270, 700);
            node.setActive(true);
            return node;
        });
        gdx.frames(12);
        // After twelve frames there are twelve live particles, each younger than 0.8 s and some
        // already more than 20 pixels below the node.
        assertEquals(12, particles.count);
        float lowest = 0;
        for (Particle particle : particles.particles) {
            assertTrue(particle.life > 0 && particle.life < 0.8f);
            lowest = Math.min(lowest, particle.y);
        }
        assertTrue(lowest < -20);
        assertTrue(redPixels("ui-particles", 170, 560, 200, 160) > 20);
        gdx.frames(48);
        // 48 frames later every particle has died and the node has disposed itself.
        assertEquals(0, particles.count);
        assertTrue(particles.disposed);

        // a particle that flew, reset to circle the origin, only circles
        Particle particle = new Particle();
        // First a reset with motion, then one with motion cleared and a 10-radius orbit; after 0.1
        // s the particle sits exactly 10 from the origin, so nothing from the first reset still
        // moves it.
        EmitterConfig config = new EmitterConfig();
        config.motion = new EmitterConfig.Motion();
        particle.reset(config, 0, 0);
        config.motion = null;
        config.orbit = new EmitterConfig.Orbit();
        config.orbit.radius = 10;
        particle.reset(config, 0, 0);
        particle.update(0.1f, config);
        assertEquals(10, Math.hypot(particle.x, particle.y), 1e-3);
    }

    @Test
    public void theTrailRibbonFollowsThePointerAndFades() {
        TrailRibbon ribbon = gdx.call(() -> {
            TrailRibbon node = new TrailRibbon("test/red", 0.5f, -1f, 20);
            scene.addChild(node);
            // The press happens in the same task that adds the ribbon, so the ribbon is in the
            // scene when the pointer goes down.
            app.touchDown(100, 800, 0, 0);
            return node;
        });
        for (int x = 120; x <= 440; x += 20) {
            int to = x;
            gdx.run(() -> app.touchDragged(to, 800, 0));
            gdx.frames(1);
        }
        // Seventeen moves of 20 pixels take the pointer from x 100 to 440, and the ribbon is
        // expected to cover 340 * 20 = 6800 red pixels, give or take 700.
        assertEquals(340 * 20, redPixels("ui-ribbon", 100, 780, 340, 40), 700);
        gdx.frames(40);
        // After 40 more frames the ribbon has faded completely out of the same rectangle.
        assertEquals(0, redPixels("ui-ribbon-faded", 100, 780, 340, 40));
        gdx.run(() -> {
            app.touchUp(440, 800, 0, 0);
            ribbon.dispose();
        });
    }
}
