/*
 * A screen that registers itself with the app's scene updater when it is constructed, so each
 * frame advances its delayTimer, runs the tasks that came due, and then calls onUpdate. Layouts
 * are built into it by path through the app registry. Dialogs are created reflectively from a
 * class and an argument list. They are added to a top-most dialog layer once initLayers has run,
 * and to the scene itself before that.
 */
package com.ui;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Constructor;

/**
 * A screen of the game: the app sizes it to the world and enters it. It updates with the app's
 * scene updater: its delayTimer, then onUpdate.
 */
public class Scene extends BaseGame {
    /**
     * Owned by the scene, its tasks advance only while update is called, and the scene updater
     * makes that call each frame.
     */
    public final TaskScheduler delayTimer = new TaskScheduler();
    /**
     * Null until initLayers runs, and openDialog then falls back to adding dialogs to the scene
     * itself.
     */
    private BaseGame dialogLayer;

    public Scene() {
        updater = app.sceneUpdater;
        scheduleUpdate();
    }

    /** Builds the layout res/uiPath.json into this scene. */
    public void loadUi(String uiPath) {
        app.registry.build(uiPath, this);
    }

    /** Adds the layer that dialogs open in, above everything else of the scene. */
    public void initLayers() {
        dialogLayer = new BaseGame();
        // The maximum z-order keeps the dialog layer drawn above the scene's other children.
        dialogLayer.setZOrder(Integer.MAX_VALUE);
        addChild(dialogLayer);
    }

    /** Called once the scene is on the stage. */
    protected void onEnter() {
    }

    /**
     * Makes a dialog of the given class with the constructor that takes the arguments, and shows it
     * over the scene.
     */
    public BaseGame openDialog(Class<?> type, Object... args) {
        BaseGame dialog = null;
        // The first public constructor whose parameter count and types accept the arguments wins.
        // getConstructors returns them in no fixed order, so when two overloads both fit, either
        // may be chosen.
        for (Constructor<?> constructor : type.getConstructors()) {
            if (fits(constructor.getParameterTypes(), args)) {
                try {
                    dialog = (BaseGame) constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    // Wraps constructor failures, including exceptions thrown by the dialog's own
                    // constructor, so callers see one unchecked error type.
                    throw new GdxRuntimeException("Cannot open " + type.getName(), e);
                }
                break;
            }
        }
        if (dialog == null)
            throw new GdxRuntimeException("No constructor of " + type.getName() + " takes " + args.length + " arguments");
        (dialogLayer != null ? dialogLayer : this).addChild(dialog);
        return dialog;
    }

    /**
     * A null argument matches any parameter type. Any other argument must be an instance of its
     * parameter type, and primitives are compared through their boxed class. Example: an int
     * parameter reads back an Integer from a one-element int array, so an Integer argument fits.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            // A primitive parameter takes its boxed class, the class of an array element read out.
            Class<?> type = types[i].isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (args[i] != null && !type.isInstance(args[i]))
                return false;
        }
        return true;
    }

    public void resize(float width, float height) {
        setSize(width, height);
    }

    @Override
    public void update(float delta) {
        // Advancing the timer before running due tasks means a task that comes due in this frame
        // runs before onUpdate sees the frame.
        delayTimer.update(delta);
        delayTimer.processPending();
        onUpdate(delta);
    }
}
