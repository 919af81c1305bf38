/*
 * Runs the game application: it builds the camera, viewport and canvas, then uses a LaunchConfig
 * to add render layers, fit the design size to the screen, register asset loaders and registry
 * entries, and load the initial asset group before entering the first scene. Loading progress is
 * polled by a repeating tween, and scene switches are posted as tweens that hand the new scene to
 * delayedActions. Each frame, renderFrame routes input and runs the queues, updates, pending work
 * and drawing, and updateState can pause part of that work. Key input goes to listener arrays
 * before the built-in keys, and touch input goes to the gesture detector and inputRouter.
 * Localized texts are read from JSON metadata, and user settings are kept in Preferences.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.fui.tween.Tween;
import com.fui.tween.TweenBuilder;
import com.fui.tween.TweenManager;

public class GameApp extends BaseGame implements InputProcessor {
    /**
     * Set by the constructor and again at the start of every renderFrame; dispose clears it only
     * while it still refers to this object.
     */
    public static GameApp instance;
    public FontConfig defaultFont;
    public String defaultLanguage = "en";
    public ObjectMap<String, FontConfig> fonts;
    protected Scene currentScene;
    public ResourceManager assets;
    public ResourceRegistry registry;
    public ObjectMap<String, ObjectMap<String, UiTextEntry>> uiTexts;
    public ObjectMap<String, ObjectMap<String, String>> commonTexts;
    public int screenWidth;
    public int screenHeight;
    private Rectangle worldBounds;
    /**
     * Above 0, onUpdate and sceneUpdater run each frame; at 0 they stop. T toggles it between 0
     * and 1, and P sets it to 1 until a posted callback sets it back to 0.
     */
    protected int updateState = 1;
    /**
     * Sums the raw frame deltas before renderFrame clamps them, so long frames still count in
     * full.
     */
    protected float elapsedTime = 0;
    /**
     * Updated from onUpdate, so it stops while updateState is 0; scene entry is queued here.
     */
    public ActionQueue delayedActions = new ActionQueue();
    /**
     * Updated in every renderFrame whatever the value of updateState.
     */
    public ActionQueue tweenQueue = new ActionQueue();
    public GameSettings settings = new GameSettings();

    public LoadingScreen loadingScreen;
    public ScalingViewport viewport;
    /**
     * Set by updateViewport and cleared at the end of the next renderFrame, so it stays true for
     * exactly one rendered frame after a layout change.
     */
    public boolean resizing;
    /**
     * Becomes true once a group with hasAudio finishes loading. releaseResources clears it after
     * calling onStart.
     */
    public boolean audioEnabled;
    /**
     * While this is positive, touchDown drops touches. onUpdate counts it down and stops it at 0.
     */
    private float touchLockTime;

    private Array<KeyDownListener> keyDownListeners;
    private Array<KeyUpListener> keyUpListeners;
    private Array<ScrollListener> scrollListeners;
    GestureDetector gestureDetector;
    private Array<GestureDetector.GestureListener> gestureListeners;
    /**
     * onUpdate updates every entry, reading the backing items array up to size.
     */
    private Array<Updatable> updatables;
    /**
     * Dispatches posted events through handleEvent.
     */
    public EventBus eventBus = new EventBus(this::handleEvent);
    public Canvas2 canvas;
    public AudioManager audioManager;
    private LaunchConfig config;
    /**
     * Design width and height default to 540x960 until setup copies them from the LaunchConfig.
     */
    private int configWidth = 540;
    private int configHeight = 960;
    /**
     * Counts failed asset updates for the current load, and loadWithProgress resets it.
     * Dependencies are queued again only while it is below 10.
     */
    private int loadRetries = 0;
    public InputRouter inputRouter;
    public UpdateHandler uiUpdater;
    public UpdateHandler sceneUpdater;
    public UpdateHandler languageListeners;
    public TimerManager timers;
    public long lastTickMillis;

    /**
     * Creates all per-instance helpers before setup runs, and sets both the static instance and
     * currentGame. settings.load runs last, so the saved language is known before setup reads any
     * fonts or texts.
     */
    public GameApp() {
        instance = this;
        currentGame = this;
        sceneData = new ObjectMap<>();
        canvas = new Canvas2();
        audioManager = new AudioManager();
        OrthographicCamera camera = new OrthographicCamera();
        // A y-down orthographic camera, so the origin is at the top-left. The viewport starts
        // stretched to the current window size, and updateViewport later replaces its world size.
        camera.setToOrtho(true);
        viewport = new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);
        canvas.setProjection(camera.combined);
        tweenManager = new TweenManager();
        inputRouter = new InputRouter();
        uiUpdater = new UpdateHandler();
        sceneUpdater = new UpdateHandler();
        languageListeners = new UpdateHandler();
        timers = new TimerManager(this);
        lastTickMillis = System.currentTimeMillis();
        settings.load();
    }

    protected void start(LaunchConfig config) {
        this.config = config;
        initResources();
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Call this once with a filled LaunchConfig. The fonts and design size must be copied before
     * updateViewport and start run, because start triggers asset loading and language loading.
     */
    public void setup(LaunchConfig config) {
        defaultFont = config.defaultFont;
        defaultLanguage = config.defaultLanguage;
        fonts = config.fonts;
        configWidth = config.width;
        configHeight = config.height;
        // The background layer is added before the configured layers, so it comes first in the
        // canvas layer order.
        canvas.addLayer(new BackgroundLayer());
        for (int i = 0; i < config.layerFactories.size; i++) {
            canvas.addLayer(config.layerFactories.get(i).create());
        }
        updateViewport();
        start(config);
        processPending();
        afterSetup();
    }

    public void updateViewport() {
        // In "auto" mode without fit, the world keeps the screen aspect ratio and one design
        // dimension is kept exactly. For example, with a 540x960 design on a 1080x2400 screen,
        // 960*1080/2400=432 is below 540, so "fixed_width" is chosen. The divisor is then
        // 1080/540=2, and the world is 540x1200.
        ScreenLayout screenLayout = computeScreenLayout("auto", configWidth, configHeight, false);
        viewport.setWorldSize(screenLayout.worldWidth, screenLayout.worldHeight);
        viewport.update(screenLayout.screenWidth, screenLayout.screenHeight, true);
        canvas.setProjection(viewport.getCamera().combined);
        viewport.getCamera().update();
        screenWidth = screenLayout.screenWidth;
        screenHeight = screenLayout.screenHeight;
        setViewport(screenLayout.viewportWidth, screenLayout.viewportHeight);
        setScale(screenLayout.scale);
        resizing = true;
        // getWorldBounds returns this rectangle, which is rebuilt each time the layout is
        // recomputed.
        worldBounds = new Rectangle(0, 0, getWorldWidth(), getWorldHeight());
    }

    public static ScreenLayout computeScreenLayout(String mode, int designWidth, int designHeight, boolean fit) {
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        float designW = designWidth;
        float designH = designHeight;
        if (mode.equals("auto")) {
            // Compares the design width with the width the design height would need at the
            // screen's aspect ratio. A screen taller than the design ratio keeps the design width,
            // and any other screen keeps the design height.
            mode = designH * screenWidth / screenHeight < designW ? "fixed_width" : "fixed_height";
        } else {
            // any mode other than "auto" falls back to a fixed height
            mode = "fixed_height";
        }
        return buildScreenLayout(mode, screenWidth, screenHeight, designW, designH, fit);
    }

    /**
     * With fit, the world is the screen in pixels: scale is the ratio on the fixed axis, and the
     * viewport keeps the design size on that axis and stretches the other. Example: fixed_height,
     * a 1080x1600 screen and a design height of 960 give a scale of 1600/960≈1.667 and a 648x960
     * viewport. Without fit, the screen is divided by that ratio to give the world and viewport,
     * and scale stays 1.
     */
    private static ScreenLayout buildScreenLayout(String mode, float screenWidth, float screenHeight, float designW, float designH, boolean fit) {
        float worldWidth, worldHeight, viewportWidth, viewportHeight, scale;
        if (fit) {
            if (mode.equals("fixed_height")) {
                worldWidth = screenWidth;
                worldHeight = screenHeight;
                scale = screenHeight / designH;
                viewportWidth = screenWidth * designH / screenHeight;
                viewportHeight = designH;
            } else if (mode.equals("fixed_width")) {
                worldWidth = screenWidth;
                worldHeight = screenHeight;
                scale = screenWidth / designW;
                viewportWidth = designW;
                viewportHeight = screenHeight * designW / screenWidth;
            } else {
                worldWidth = screenWidth;
                worldHeight = screenHeight;
                viewportWidth = designW;
                viewportHeight = designH;
                scale = 1;
            }
        } else {
            float divisor;
            if (mode.equals("fixed_height")) {
                divisor = screenHeight / designH;
            } else if (mode.equals("fixed_width")) {
                divisor = screenWidth / designW;
            } else {
                divisor = 1;
            }
            worldWidth = screenWidth / divisor;
            worldHeight = screenHeight / divisor;
            scale = 1;
            viewportWidth = worldWidth;
            viewportHeight = worldHeight;
        }
        // The int casts drop any fractional part of the computed sizes. pixelRatio is always 2
        // here.
        ScreenLayout screenLayout = new ScreenLayout();
        screenLayout.configWidth = (int) designW;
        screenLayout.configHeight = (int) designH;
        screenLayout.screenWidth = (int) screenWidth;
        screenLayout.screenHeight = (int) screenHeight;
        screenLayout.worldWidth = (int) worldWidth;
        screenLayout.worldHeight = (int) worldHeight;
        screenLayout.viewportWidth = (int) viewportWidth;
        screenLayout.viewportHeight = (int) viewportHeight;
        screenLayout.scale = scale;
        screenLayout.pixelRatio = 2;
        return screenLayout;
    }

    /**
     * Creates an AudioManager only when none is held, so repeated calls keep the same one.
     */
    public void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
    }

    /**
     * Requires config to be set (start does this), and restart calls it again. The ResourceManager
     * is rebuilt from the loader factories on every call, and the initial group's completion then
     * leads to the start scene.
     */
    public void initResources() {
        loadLanguageMeta();
        assets = new ResourceManager();
        for (int i = 0; i < config.assetLoaders.size; i++) {
            ResourceManager.AssetLoader assetLoader = config.assetLoaders.get(i).create();
            assets.addLoader(assetLoader);
        }
        registry = new ResourceRegistry(this);
        for (ObjectMap.Entry<String, ResourceRegistry.RegistryEntry> entry : config.registryEntries)
            registry.register(entry.key, entry.value);
        loadWithProgress(config.initialGroup, (float progress, boolean complete) -> showStartScreen(progress, complete));
    }

    /**
     * Progress values are ignored, and only the completion call switches scenes. A non-empty
     * startScene name takes priority over the defaultScene factory.
     */
    private void showStartScreen(float progress, boolean complete) {
        if (complete) {
            if (config.startScene != null && !config.startScene.isEmpty()) {
                switchSceneByName(config.startScene);
            } else {
                switchScene(config.defaultScene);
            }
        }
    }

    /**
     * Skips the load when the registry already returns something for the name. Otherwise it queues
     * the group's textures, fonts and sounds and blocks until the manager finishes.
     */
    public void loadPackage(String name) {
        if (registry.get(name) != null)
            return;
        ResourceInfo info = registry.getInfo(name);
        for (String tex : info.group.textures)
            assets.loadTexture(tex);
        for (String font : info.group.fonts)
            assets.loadFont(font);
        for (String sound : info.group.sounds)
            assets.loadSound(sound);
        assets.finishLoading();
    }

    /**
     * The key must exist in config.groups; a missing key gives null, and the first loop throws a
     * NullPointerException. Only the textures, fonts and sounds of each dependency are queued,
     * before any of the group's own assets. pollLoading calls this again after a failure, which
     * queues the same names again.
     */
    private void loadGroupDependencies(String key) {
        LoadGroup group = config.groups.get(key);
        for (String depKey : group.dependencies) {
            ResourceInfo dep = registry.getInfo(depKey);
            for (String tex : dep.group.textures)
                assets.loadTexture(tex);
            for (String font : dep.group.fonts)
                assets.loadFont(font);
            for (String sound : dep.group.sounds)
                assets.loadSound(sound);
        }
        for (String tex : group.textures)
            assets.loadTexture(tex);
        for (String model : group.models)
            assets.loadModel(model);
        for (String spine : group.spines)
            assets.load("spine", spine);
        for (String sound : group.sounds)
            assets.loadSound(sound);
        for (String fontName : group.fontNames)
            assets.loadFont(fontName);
        for (FontConfig fc : group.fontConfigs)
            assets.loadFontConfig(fc, registry);
    }

    public void loadWithProgress(String key, LoadingListener listener) {
        LoadGroup group = config.groups.get(key);
        loadGroupDependencies(key);
        // A group flagged as loaded is completed in a single blocking call, and the listener gets
        // (1, true) right away.
        if (group.loaded) {
            assets.finishLoading();
            if (!audioEnabled && group.hasAudio) {
                audioEnabled = true;
                ensureAudioManager();
            }
            listener.onLoadingUpdate(1f, true);
            return;
        }
        loadRetries = 0;
        // repeat(-1) keeps the callback running on each tween tick until pollLoading cancels it.
        postEvent(TweenBuilder.callback((Tween tween) -> pollLoading(key, group, listener, tween)).repeat(-1));
    }

    private void pollLoading(String key, LoadGroup group, LoadingListener listener, Tween tween) {
        // finished is read before update, so a load that completes during this update is reported
        // on the next poll.
        boolean finished = assets.isFinished();
        try {
            assets.update();
        } catch (Exception e) {
            loadRetries++;
            if (loadRetries < 10)
                loadGroupDependencies(key);
            e.printStackTrace();
        }
        float progress = assets.getProgress();
        // On the first finished poll for a group that needs audio, completion is held back for one
        // poll and progress is lowered by 0.01 (for example 1.0 becomes 0.99). Because
        // audioEnabled is now true, the next finished poll reports completion.
        if (finished && !audioEnabled && group.hasAudio) {
            audioEnabled = true;
            finished = false;
            progress -= 0.01f;
            ensureAudioManager();
        }
        if (finished)
            cancelTween(tween);
        // The listener gets a call on every poll, and complete is true on the last one only.
        listener.onLoadingUpdate(progress, finished);
    }

    public void releaseResources() {
        // onStart is called here only if audio had been enabled.
        if (audioEnabled) {
            onStart();
            audioEnabled = false;
        }
        // Queued actions, stage content, the loading screen and timers are cleared before assets
        // and registry are released.
        delayedActions.clear();
        clearStage();
        if (loadingScreen != null) {
            loadingScreen.dispose();
            loadingScreen = null;
        }
        timers.clear();
        // assets and registry are nulled. Key handlers, onUpdate and renderFrame check registry for
        // null, and skip work until initResources runs again.
        if (assets != null) {
            assets.dispose();
            assets = null;
        }
        if (registry != null) {
            registry.dispose();
            registry = null;
        }
    }

    @Override
    public void dispose() {
        // The disposed flag makes repeat calls do nothing. The input processor is detached only if
        // it is still this object, so another processor set later is left alone.
        if (disposed)
            return;
        disposed = true;
        if (Gdx.input.getInputProcessor() == this)
            Gdx.input.setInputProcessor(null);
        // onDestroy releases resources before the listener arrays and canvas are dropped.
        onDestroy();
        keyDownListeners = null;
        keyUpListeners = null;
        scrollListeners = null;
        gestureDetector = null;
        gestureListeners = null;
        tweenManager.removeAll(this);
        if (canvas != null) {
            canvas.dispose();
            canvas = null;
        }
        if (instance == this)
            instance = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onUpdate(float elapsed) {
        // Counts down the touch lock and stops it at 0.
        touchLockTime -= elapsed;
        if (touchLockTime < 0)
            touchLockTime = 0;
        // Runs delayed actions, events, tweens, timers and then updatables, in that order. Because
        // tweens are updated only here, the posted loading polls and scene switches also stop
        // while updateState is 0.
        delayedActions.update(elapsed);
        eventBus.update();
        tweenManager.update(elapsed);
        timers.update(elapsed);
        if (updatables != null && updatables.size > 0) {
            Updatable[] items = updatables.items;
            for (int i = 0; i < updatables.size; ++i)
                items[i].update(elapsed);
        }
        if (registry != null) {
            uiUpdater.update(elapsed);
        }
    }

    /**
     * Runs once per frame after setup, and returns right away after dispose.
     */
    public void renderFrame() {
        if (disposed)
            return;
        instance = this;
        lastTickMillis = System.currentTimeMillis();
        float deltaTime = Gdx.graphics.getDeltaTime();
        elapsedTime += deltaTime;
        // Caps the step at 50 ms, so a 0.2 s hitch advances the update step by only 0.05 s.
        if (deltaTime > 0.05f)
            deltaTime = 0.05f;
        // Input routing and tweenQueue run even while updateState is 0. Only onUpdate and
        // sceneUpdater stop.
        inputRouter.update(this, deltaTime);
        tweenQueue.update(deltaTime);
        boolean fullUpdate = updateState > 0;
        if (fullUpdate) {
            onUpdate(deltaTime);
        }
        // Pending work runs even when the update is paused.
        processPending();
        if (fullUpdate && registry != null) {
            sceneUpdater.update(deltaTime);
        }
        canvas.update();
        if (renderEnabled) {
            drawCanvas(canvas);
        }
        // The canvas is cleared every frame, even when renderEnabled is off and nothing was drawn.
        canvas.clear();
        resizing = false;
    }

    /**
     * Bound to F5. It drops the scene and stage, releases resources, reloads them from the same
     * config, and recomputes the layout.
     */
    public void restart() {
        if (currentScene != null) {
            currentScene.dispose();
            currentScene = null;
        }
        resetStage();
        releaseResources();
        initResources();
        updateViewport();
    }

    @Override
    protected void onLayout() {
        // The scene gets the new world size before the base class lays out.
        if (currentScene != null) {
            currentScene.resize(getWorldWidth(), getWorldHeight());
        }
        super.onLayout();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Returns false when disposed or when no registry is loaded, so the key is left unhandled.
        // Otherwise the first listener that returns true ends the loop, and the method returns
        // true even when no listener takes the key.
        if (disposed || registry == null) {
            return false;
        }
        if (keyDownListeners != null) {
            for (int i = 0; i < keyDownListeners.size; ++i) {
                if (keyDownListeners.items[i].onKeyDown(keycode))
                    return true;
            }
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (disposed || registry == null) {
            return false;
        }
        // A listener returning true takes the key, and then the built-in keys below are not
        // checked.
        if (keyUpListeners != null) {
            for (int i = 0; i < keyUpListeners.size; ++i) {
                if (keyUpListeners.items[i].onKeyUp(keycode))
                    return true;
            }
        }
        switch (keycode) {
            case Input.Keys.ESCAPE:
                Gdx.app.exit();
                break;
            case Input.Keys.F5:
                restart();
                break;
            case Input.Keys.T: // toggle pause
                updateState = (updateState > 0) ? 0 : 1;
                break;
            // Turns on full updates until the posted callback sets updateState back to 0. That
            // callback runs from the tween manager, which is updated only while updateState is
            // above 0.
            case Input.Keys.P: // advance a single frame
                if (updateState <= 0)
                    updateState = 1;
                postEvent(TweenBuilder.callback((Tween tween) -> resetUpdateState(tween)));
                break;
        }
        // Returns false after the built-in handling, including when one of those keys matched.
        return false;
    }

    private void resetUpdateState(Tween tween) {
        updateState = 0;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (disposed) {
            return false;
        }
        // While touchLockTime is positive, the touch reaches neither the gesture detector nor
        // inputRouter.
        if (touchLockTime > 0) {
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.touchDown(screenX, screenY, pointer, button);
        }
        // The gesture detector gets raw screen coordinates, and inputRouter also gets the
        // viewport.
        return inputRouter.touchDown(viewport, this, screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (disposed) {
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.touchUp(screenX, screenY, pointer, button);
        }
        return inputRouter.touchUp(viewport, this, screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (disposed) {
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.touchDragged(screenX, screenY, pointer);
        }
        return inputRouter.touchDragged(viewport, this, screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (scrollListeners != null) {
            for (int i = 0; i < scrollListeners.size; i++)
                scrollListeners.items[i].onScroll(-(int) amountY);
        }
        return false;
    }

    private Scene findScene(String sceneName) {
        // Throws ClassCastException if the registry creates an object that is not a Scene.
        return (Scene) registry.create(sceneName);
    }

    public void switchSceneByName(String sceneName) {
        switchSceneAfter(() -> findScene(sceneName), 0, null);
    }

    public void switchScene(SceneFactory sceneFactory) {
        switchSceneAfter(sceneFactory, 0, null);
    }

    /**
     * The switch runs when the delayed tween fires, after delay seconds. The callback, if any,
     * gets the new scene once it has been entered.
     */
    public void switchSceneAfter(SceneFactory sceneFactory, float delay, SceneCallback callback) {
        postEvent(TweenBuilder.delayed(delay, (Tween tween) -> runSceneSwitch(sceneFactory, callback, tween)));
    }

    /**
     * The old scene is disposed and its "scene" entry removed first. enterScene goes through
     * delayedActions instead of being called here, so the new scene is built when that queue next
     * runs.
     */
    private void runSceneSwitch(SceneFactory factory, SceneCallback callback, Tween tween) {
        if (currentScene != null) {
            currentScene.dispose();
            currentScene = null;
            sceneData.remove("scene");
        }
        delayedActions.add(0, () -> enterScene(factory, callback));
    }

    private void enterScene(SceneFactory factory, SceneCallback callback) {
        Scene scene = factory.create();
        currentScene = scene;
        sceneData.put("scene", scene);
        // The scene is sized before it is attached, so attachScene sees the current world
        // dimensions.
        currentScene.resize(getWorldWidth(), getWorldHeight());
        attachScene(currentScene);
        sceneChanged = true;
        if (callback != null)
            callback.onSceneReady(scene);
    }

    /**
     * Returns the listener it was given, which lets callers keep it in one expression. The array
     * is created on first use.
     */
    public KeyDownListener addKeyDownListener(KeyDownListener listener) {
        if (keyDownListeners == null)
            keyDownListeners = new Array<>(KeyDownListener.class);
        keyDownListeners.add(listener);
        return listener;
    }

    public KeyUpListener addKeyUpListener(KeyUpListener listener) {
        if (keyUpListeners == null)
            keyUpListeners = new Array<>(KeyUpListener.class);
        keyUpListeners.add(listener);
        return listener;
    }

    /**
     * Removes the listener by identity, not by equals.
     */
    public void removeKeyUpListener(KeyUpListener listener) {
        if (keyUpListeners != null)
            keyUpListeners.removeValue(listener, true);
    }

    public ScrollListener addScrollListener(ScrollListener listener) {
        if (scrollListeners == null)
            scrollListeners = new Array<>(ScrollListener.class);
        scrollListeners.add(listener);
        return listener;
    }

    public void removeScrollListener(ScrollListener listener) {
        if (scrollListeners != null)
            scrollListeners.removeValue(listener, true);
    }

    public Scene getCurrentScene() {
        return currentScene;
    }

    /**
     * Attaches inputRouter to this application again.
     */
    public void refreshInput() {
        inputRouter.attach(this);
    }

    public void setLanguage(String lang) {
        // A null code counts as a change. Listeners fire only on a real change and before the
        // setting is saved, so repeating the same language does nothing.
        if (settings.languageCode == null || !settings.languageCode.equals(lang)) {
            settings.languageCode = lang;
            languageListeners.fire();
            settings.save();
        }
    }

    public String getLanguage() {
        // An empty code, which is the GameSettings default, falls back to defaultLanguage.
        if (settings.languageCode != null && !settings.languageCode.isEmpty()) {
            return settings.languageCode;
        }
        return defaultLanguage;
    }

    public String getFontKey() {
        // Needs fonts and defaultFont from setup. A language with no font entry uses the default
        // font's key.
        FontConfig fontConfig = fonts.get(getLanguage());
        if (fontConfig != null) {
            return fontConfig.key;
        }
        return defaultFont.key;
    }

    /**
     * Prefers the .jnxt file passed through ResourceDecoder, whose bytes are turned into text with
     * the platform default charset, and falls back to the .json file. With neither file present,
     * uiTexts is only created if null, and commonTexts is left unchanged.
     */
    public void loadLanguageMeta() {
        FileHandle metaFile = Gdx.files.internal("res/jsonmeta/LanguageMeta.jnxt");
        String jsonString = null;
        if (metaFile.exists()) {
            byte[] decoded = ResourceDecoder.decode(metaFile.readBytes());
            jsonString = new String(decoded);
        }
        if (jsonString == null) {
            metaFile = Gdx.files.internal("res/jsonmeta/LanguageMeta.json");
            if (metaFile.exists()) {
                jsonString = metaFile.readString();
            }
        }
        if (jsonString == null) {
            if (uiTexts == null) {
                uiTexts = new ObjectMap<>();
            }
            return;
        }
        ObjectMap<String, ObjectMap<String, UiTextEntry>> tempTexts = new ObjectMap<>();
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(jsonString);
        for (JsonValue entry = root.child; entry != null; entry = entry.next) {
            String key = entry.getString("key");
            String[] parts = key.split("-");
            if (!parts[0].startsWith("ui")) {
                parts[0] = "ui://" + parts[0];
            }
            ObjectMap<String, UiTextEntry> layoutTexts = tempTexts.get(parts[0]);
            if (layoutTexts == null) {
                layoutTexts = new ObjectMap<>();
                tempTexts.put(parts[0], layoutTexts);
            }
            String name = entry.getString("name");
            // Entries with the same layout and name share one UiTextEntry, so their properties
            // merge.
            UiTextEntry textEntry = layoutTexts.get(name);
            if (textEntry == null) {
                textEntry = new UiTextEntry();
                layoutTexts.put(name, textEntry);
            }
            UiTextEntry baseEntry = textEntry;
            // A third key part starting with "texts" holds a numbered variant. substring(6) skips
            // "texts" and one more character, so "texts_2" is stored under variant 2. The part
            // must be at least six characters long, and whatever follows must parse as an int.
            if (parts.length >= 3 && (name = parts[2]).startsWith("texts")) {
                String sub = name.substring(6, name.length());
                if (baseEntry.variants == null) {
                    baseEntry.variants = new IntMap<>();
                }
                textEntry = new UiTextEntry();
                baseEntry.variants.put(Integer.parseInt(sub), textEntry);
            }
            // The fields "name" and "key" are skipped, "mode" is read as an int, and every other
            // field is stored as a string property.
            for (JsonValue child = entry.child; child != null; child = child.next) {
                switch (child.name) {
                    case "name":
                    case "key":
                        break;
                    case "mode":
                        textEntry.mode = child.asInt();
                        break;
                    default:
                        textEntry.properties.put(child.name, child.asString());
                        break;
                }
            }
        }
        // The map is built aside and then swapped in whole, so readers never see a half-built
        // table.
        uiTexts = tempTexts;
        FileHandle commonFile = Gdx.files.internal("res/jsonmeta/LanguageCommonMeta.jnxt");
        jsonString = null;
        if (commonFile.exists()) {
            byte[] decoded = ResourceDecoder.decode(commonFile.readBytes());
            jsonString = new String(decoded);
        }
        if (jsonString == null) {
            commonFile = Gdx.files.internal("res/jsonmeta/LanguageCommonMeta.json");
            if (commonFile.exists()) {
                jsonString = commonFile.readString();
            }
        }
        if (jsonString != null) {
            root = reader.parse(jsonString);
            ObjectMap<String, ObjectMap<String, String>> tempCommon = new ObjectMap<>();
            // Each top-level entry maps its own name to a map from each child name to that child's
            // string value.
            for (JsonValue entry = root.child; entry != null; entry = entry.next) {
                ObjectMap<String, String> langNode = new ObjectMap<>();
                for (JsonValue child = entry.child; child != null; child = child.next) {
                    langNode.put(child.name, child.asString());
                }
                tempCommon.put(entry.name, langNode);
            }
            commonTexts = tempCommon;
        }
    }

    /**
     * Reads commonTexts[key][current language]. A missing key falls back to the top-level entry
     * named after defaultLanguage. If nothing matches, it returns an empty string rather than
     * null.
     */
    public String getCommonText(String key) {
        if (commonTexts != null) {
            ObjectMap<String, String> langNode = commonTexts.get(key);
            if (langNode == null) {
                langNode = commonTexts.get(defaultLanguage);
            }
            if (langNode != null) {
                String text = langNode.get(getLanguage());
                if (text != null) {
                    return text;
                }
            }
        }
        return "";
    }

    public Rectangle getWorldBounds() {
        return worldBounds;
    }

    public void postEvent(Object event) {
        // Only Tween objects are accepted; anything else throws ClassCastException.
        runTween((Tween) event);
    }

    protected void handleEvent(int type, Object event, Object[] args) {
        // The event's runtime type decides the action: a Runnable is run, an EventHandler gets
        // args, and other objects are ignored.
        if (event instanceof Runnable)
            ((Runnable) event).run();
        else if (event instanceof EventHandler)
            ((EventHandler) event).handle(args);
    }

    @Override
    public boolean keyTyped(char character) {
        // Always reports typed characters as handled.
        return true;
    }

    /**
     * Empty here. releaseResources calls it while audio is enabled.
     */
    public void onStart() {
    }

    public void onPause() {
    }

    /**
     * The 540x960 defaults are always overwritten by buildScreenLayout.
     */
    private static class ScreenLayout {
        int configWidth = 540;
        int configHeight = 960;
        int screenWidth = 540;
        int screenHeight = 960;
        int worldWidth = 540;
        int worldHeight = 960;
        int viewportWidth = 540;
        int viewportHeight = 960;
        float scale = 1f;
        float pixelRatio = 2f;
    }

    public static class UiTextEntry {
        public ObjectMap<String, String> properties = new ObjectMap<>();
        public int mode;
        /**
         * Stays null until a metadata key with a "texts" part adds a numbered variant.
         */
        public IntMap<UiTextEntry> variants = null;
    }

    public static class GameSettings {
        public static final String[] languageCodes = {"en", "fr", "de", "es", "ru", "pt", "it"};
        private Preferences prefs;
        public boolean soundEnabled = true;
        public boolean musicEnabled = true;
        public String languageCode = "";
        public boolean shockEnabled = true;

        /**
         * The current field values serve as defaults for keys not yet stored in the
         * "CommonSetting" preferences. load must run before save, because save writes through
         * prefs.
         */
        public void load() {
            prefs = Gdx.app.getPreferences("CommonSetting");
            soundEnabled = prefs.getBoolean("isSoundOpen", soundEnabled);
            musicEnabled = prefs.getBoolean("isMusicOpen", musicEnabled);
            languageCode = prefs.getString("languageCode", languageCode);
            shockEnabled = prefs.getBoolean("isShockOpen", shockEnabled);
        }

        public void save() {
            prefs.putBoolean("isSoundOpen", soundEnabled);
            prefs.putBoolean("isMusicOpen", musicEnabled);
            prefs.putString("languageCode", languageCode);
            prefs.putBoolean("isShockOpen", shockEnabled);
            prefs.flush();
        }
    }

    public static class FontConfig {
        public int index, size = 60;
        public float spacing = 0;
        public int color = 0xffffff;
        public float scale = 1;
        public String language, file, name, path, key;

        public FontConfig(String path, int size) {
            init(path, size, 0);
        }

        public FontConfig(String path, int size, int index, String language) {
            this.language = language;
            init(path, size, index);
        }

        /**
         * name removes every "res/", ".otf" and ".ttf" from the path. For example,
         * "res/fonts/Main.ttf" with size 40 and index 0 gives the name "fonts/Main" and the key
         * "fonts/Main|40|0".
         */
        void init(String path, int size, int index) {
            this.path = path;
            name = path.replace("res/", "").replace(".otf", "").replace(".ttf", "");
            this.index = index;
            file = path;
            this.size = size;
            key = name + "|" + size + "|" + index;
        }
    }

    /**
     * When loaded is true, loadWithProgress completes the group in one blocking step. hasAudio
     * defaults to true, so finishing any group turns audio on unless the flag is cleared.
     */
    public static class LoadGroup {
        public boolean loaded = false;
        public boolean hasAudio = true;
        public Array<String> textures = new Array<>(String.class);
        public Array<String> dependencies = new Array<>(String.class);
        public Array<String> models = new Array<>(String.class);
        public Array<String> spines = new Array<>(String.class);
        public Array<String> sounds = new Array<>(String.class);
        public Array<String> fontNames = new Array<>(String.class);
        public Array<FontConfig> fontConfigs = new Array<>(FontConfig.class);
    }

    public static class LaunchConfig {
        /**
         * A non-empty startScene name is used before the defaultScene factory.
         */
        public String startScene;
        public SceneFactory defaultScene;
        public String initialGroup;
        public FontConfig defaultFont;
        public ObjectMap<String, FontConfig> fonts = new ObjectMap<>();
        public ObjectMap<String, LoadGroup> groups = new ObjectMap<>();
        public Array<ResourceManager.AssetLoaderFactory> assetLoaders = new Array<>();
        public Array<Canvas2.RenderLayerFactory> layerFactories = new Array<>();
        public ObjectMap<String, ResourceRegistry.RegistryEntry> registryEntries = new ObjectMap<>();
        public int width = 540;
        public int height = 960;
        public String defaultLanguage = "en";
    }

    public interface ScrollListener {
        /**
         * scrolled ignores the returned value.
         */
        boolean onScroll(int amount);
    }

    public interface SceneCallback {
        void onSceneReady(Scene scene);
    }

    public interface Updatable {
        void update(float elapsed);
    }

    public interface LoadingListener {
        /**
         * On the polled path, complete is true only in the last call, after which polling stops.
         */
        void onLoadingUpdate(float progress, boolean complete);
    }

    public interface SceneFactory {
        Scene create();
    }

    public interface KeyDownListener {
        /**
         * Returning true stops the remaining key-down listeners.
         */
        boolean onKeyDown(int keycode);
    }

    public interface KeyUpListener {
        /**
         * Returning true also stops the built-in key handling in keyUp.
         */
        boolean onKeyUp(int keycode);
    }

    public interface EventHandler {
        void handle(Object[] args);
    }
}
