/*
 * Adapts GameApp to libGDX's ApplicationListener so tests can run it in a window. create() runs
 * setup with a launch config that loads one group and registers a factory for the start scene.
 * render() draws one frame. resize() refits the viewport and then lays out again. pause and resume
 * map to onPause and onStart.
 */
package com.ui;

import com.badlogic.gdx.ApplicationListener;

/**
 * A GameApp that is its own ApplicationListener, as the game's is. Its initial group "main" loads
 * the test images and the game's font; its start scene "start" is a Scene with the layout
 * res/test/main.json.
 */
public class TestApp extends GameApp implements ApplicationListener {
    /**
     * Public so a test can add entries to the "main" group after setup and reload it.
     */
    public final LaunchConfig config = new LaunchConfig();

    public TestApp() {
        LoadGroup main = new LoadGroup();
        main.textures.addAll("test/red", "test/blue");
        main.fontNames.add("main/fonts/Font6");
        config.groups.put("main", main);
        config.initialGroup = "main";
        config.startScene = "start";
        // The start scene is found by name in the registry, so startScene and this entry must use
        // the same key.
        config.registryEntries.put("start", TestApp::scene);
    }

    static Scene scene() {
        Scene scene = new Scene();
        scene.loadUi("test/main");
        return scene;
    }

    @Override
    public void create() {
        setup(config);
    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated before onLayout, so layout sees the new size.
        updateViewport();
        onLayout();
    }

    @Override
    public void render() {
        renderFrame();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onStart();
    }
}
