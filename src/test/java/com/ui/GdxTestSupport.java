/*
 * Gives a JUnit class rule that runs a real LWJGL3 window on its own "gl" thread and lets tests
 * run code on that thread and step frames by hand. before() starts the window and blocks until the
 * wrapped listener is created. call() and run() send work through postRunnable and wait for its
 * result. frames() calls the listener's render directly, so game time depends only on how many
 * frames a test asks for. after() asks the application to exit and joins the thread.
 */
package com.ui;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs a libGDX ApplicationListener (a GameApp subclass that is one, as the game's is) in a
 * 540x960 LWJGL3 window on its own thread, for one test class (run it under Xvfb). The listener is
 * made and created on the GL thread; the window's own loop never renders it: the test steps its
 * frames, each of {@link #DELTA} seconds. Audio is off and preferences go to a new temporary folder.
 * <pre>
 * &#64;ClassRule public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
 * TestApp app = (TestApp) gdx.app;                  // set once the window is open
 * gdx.run(() -> app.keyUp(Input.Keys.T));        // on the GL thread; waits; rethrows failures
 * int w = gdx.call(() -> Gdx.graphics.getWidth()); // the same, with a result
 * gdx.frames(10);                                   // ten calls of app.render()
 * gdx.framesUntil(() -> app.getCurrentScene() != null); // frame by frame, at most 300
 * </pre>
 * Touches go through the app's InputProcessor methods (touchDown, touchDragged, touchUp at window
 * pixels), keys through keyUp, inside run.
 */
public final class GdxTestSupport extends ExternalResource {
    /**
     * call() reports this frame time through Gdx.graphics, so each stepped frame advances tweens
     * by exactly this much: 36 frames are 0.6 s.
     */
    public static final float DELTA = 1 / 60f;
    /**
     * Volatile because it is written on the GL thread in create() and read on the test thread
     * after the latch opens; it stays null when the window fails to start.
     */
    public volatile ApplicationListener app;
    private final Supplier<? extends ApplicationListener> factory;
    private Thread thread;
    /**
     * Opened either by the shell's create() or by the thread's finally block, so before() does not
     * wait out the full timeout when startup throws.
     */
    private final CountDownLatch created = new CountDownLatch(1);
    /**
     * Holds whatever the application constructor threw; it becomes the cause in the error raised
     * when no app was created.
     */
    private volatile Throwable failure;

    public GdxTestSupport(Supplier<? extends ApplicationListener> factory) {
        this.factory = factory;
    }

    @Override
    protected void before() throws Exception {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(540, 960);
        config.disableAudio(true);
        // The window's own loop keeps running at this rate, handling window events and posted
        // runnables, but it draws nothing because the shell's render() is empty.
        config.setForegroundFPS(30);
        // A new temporary folder for each rule means preferences saved by one test class, such as
        // the chosen language, do not carry into the next.
        config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("prefs").toString(), Files.FileType.Absolute);
        ApplicationListener shell = new ApplicationListener() {
            public void create() {
                // The listener is built inside create(), on the GL thread, so anything its
                // constructor makes is made where the GL context is current.
                app = factory.get();
                app.create();
                created.countDown();
            }

            public void resize(int width, int height) {
                // resize can come before create() has set app, so it is passed on only once app
                // exists.
                if (app != null)
                    app.resize(width, height);
            }

            // Left empty so the app renders only when a test calls frames(); otherwise the window
            // loop would advance the game on its own.
            public void render() {
            }

            public void pause() {
                app.pause();
            }

            public void resume() {
                app.resume();
            }

            public void dispose() {
                app.dispose();
            }
        };
        thread = new Thread(() -> {
            try {
                // The Lwjgl3Application constructor runs the whole loop and returns only when the
                // window closes, which is why it needs a thread of its own.
                new Lwjgl3Application(shell, config);
            } catch (Throwable t) {
                failure = t;
            } finally {
                created.countDown();
            }
        }, "gl");
        thread.start();
        // If this wait times out, app is still null and the check below raises an error rather
        // than letting the tests hang.
        created.await(60, TimeUnit.SECONDS);
        if (app == null)
            throw new IllegalStateException("The window did not open", failure);
    }

    public interface Task {
        void run() throws Exception;
    }

    public void run(Task task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Runs the task on the GL thread, with Gdx.graphics.getDeltaTime() answering DELTA. */
    public <R> R call(Callable<R> task) {
        // The delta-time proxy is set inside the task on the GL thread and restored in finally, so
        // the window loop's own work between tasks sees the real Graphics.
        FutureTask<R> future = new FutureTask<>(() -> {
            Graphics real = Gdx.graphics;
            Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                    (proxy, method, args) -> method.getName().equals("getDeltaTime") ? DELTA : method.invoke(real, args));
            try {
                return task.call();
            } finally {
                Gdx.graphics = real;
            }
        });
        // The task joins the window loop's runnable queue and runs on a later loop pass; the
        // caller blocks for up to 60 seconds.
        Gdx.app.postRunnable(future);
        try {
            return future.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Errors, including JUnit assertion failures, and runtime exceptions are rethrown
            // unchanged, so an assertion that fails inside run() fails the test with its own
            // message; checked exceptions are wrapped.
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * All count renders run inside one task, so Gdx.graphics reports DELTA for each of them and no
     * window event is handled between them.
     */
    public void frames(int count) {
        run(() -> {
            for (int i = 0; i < count; i++)
                app.render();
        });
    }

    public void framesUntil(BooleanSupplier done) {
        // The condition is checked on the test thread between single frames; after 300 frames
        // (five seconds of game time) the loop stops without failing, and the assertions that
        // follow report the problem.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            frames(1);
    }

    /** Waits up to ten seconds for the window to close; returns whether it did. */
    public boolean waitForExit() throws InterruptedException {
        thread.join(10000);
        return !thread.isAlive();
    }

    @Override
    protected void after() {
        try {
            // Exit is requested only while the window is still open, since a test may already have
            // closed it, as the Escape test does.
            if (thread.isAlive())
                Gdx.app.postRunnable(() -> Gdx.app.exit());
            waitForExit();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
