/*
 * All loading goes through one AssetManager. Its texture and font parameters, set once in the
 * constructor, give linear filtering and, for fonts, flipped glyphs. Assets can be queued with the
 * load methods and then stepped with update or finishLoading, with getProgress reporting the share
 * done. Otherwise the getters load a single asset at once, blocking until it is in. Other kinds of
 * asset go through AssetLoaders added by type name. dispose releases everything the manager holds,
 * so nothing it returned may be used afterwards.
 */
package com.ui;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * The game's files, over a libGDX AssetManager. Names are given without "res/" and extension
 * ("main/img/block_1") and live at res/NAME.png (textures), res/NAME.fnt (bitmap fonts, loaded for
 * y-down drawing), res/NAME.wav (sounds) and res/NAME.json (UI layouts). Loads may be queued and
 * stepped with update, or an asset is loaded at once when it is first asked for.
 */
public class ResourceManager {
    private final AssetManager manager = new AssetManager();
    /**
     * Searched in the order added, so the first loader registered for a type wins.
     */
    private final Array<AssetLoader> loaders = new Array<>(AssetLoader.class);
    private final TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
    private final BitmapFontLoader.BitmapFontParameter fontParameter = new BitmapFontLoader.BitmapFontParameter();

    /** Queues the files of one other kind of asset ("spine", "model"). */
    public interface AssetLoader {
        String type();

        void load(AssetManager manager, String name);
    }

    public interface AssetLoaderFactory {
        AssetLoader create();
    }

    public ResourceManager() {
        textureParameter.minFilter = Texture.TextureFilter.Linear;
        textureParameter.magFilter = Texture.TextureFilter.Linear;
        fontParameter.flip = true;
        fontParameter.minFilter = Texture.TextureFilter.Linear;
        fontParameter.magFilter = Texture.TextureFilter.Linear;
    }

    /** The file of a name: res/NAME.EXTENSION, or the name itself when it is already a res/ path. */
    static String file(String name, String extension) {
        // "main/img/block_1" with "png" gives "res/main/img/block_1.png". "res/ui/a.png" is kept
        // as it is, so a name given as a res/ path must carry its own extension.
        return name.startsWith("res/") ? name : "res/" + name + "." + extension;
    }

    public void addLoader(AssetLoader loader) {
        loaders.add(loader);
    }

    public void loadTexture(String name) {
        manager.load(file(name, "png"), Texture.class, textureParameter);
    }

    public void loadFont(String name) {
        manager.load(file(name, "fnt"), BitmapFont.class, fontParameter);
    }

    public void loadSound(String name) {
        manager.load(file(name, "wav"), Sound.class);
    }

    public void loadModel(String name) {
        load("model", name);
    }

    public void load(String type, String name) {
        for (AssetLoader loader : loaders) {
            if (loader.type().equals(type)) {
                loader.load(manager, name);
                return;
            }
        }
        // Throws when no loader of that type was added.
        throw new GdxRuntimeException("No asset loader for type " + type + " (" + name + ")");
    }

    /** Loads the font a font setting names. */
    public void loadFontConfig(GameApp.FontConfig config, ResourceRegistry registry) {
        loadFont(config.name);
    }

    public Texture texture(String name) {
        return get(file(name, "png"), Texture.class, textureParameter);
    }

    public BitmapFont font(String name) {
        return get(file(name, "fnt"), BitmapFont.class, fontParameter);
    }

    public Sound sound(String name) {
        return get(file(name, "wav"), Sound.class, null);
    }

    private <T> T get(String file, Class<T> type, AssetLoaderParameters<T> parameter) {
        // A file not yet loaded, whether queued or not, is loaded now, and finishLoadingAsset
        // blocks until it is in. The load uses the same parameters as the queueing methods, so
        // both ask for the same asset.
        if (!manager.isLoaded(file, type)) {
            manager.load(file, type, parameter);
            manager.finishLoadingAsset(file);
        }
        return manager.get(file, type);
    }

    public void finishLoading() {
        manager.finishLoading();
    }

    public boolean isFinished() {
        return manager.isFinished();
    }

    /** Loads queued assets for up to 16 ms. */
    public void update() {
        // 16 ms is about one frame at 60 frames a second, so calling this once a frame keeps the
        // screen moving while loading.
        manager.update(16);
    }

    public float getProgress() {
        // Runs from 0 to 1 over the assets queued.
        return manager.getProgress();
    }

    public void dispose() {
        manager.dispose();
    }
}
