/*
 * Node of the UI tree that holds geometry, children, image, touch state and links to the app's
 * shared updater and tween manager. addChild moves a child out of any old parent and marks the new
 * parent for a z-order sort. Showing and hiding spread down a branch when it joins or leaves a
 * node already on stage; the app itself is on stage from construction. dispose runs onDestroy
 * once, which tells listeners, stops tweens and updates, disposes children and unlinks the node.
 * draw rebuilds each visible child's world transform from its parent chain every frame.
 */
package com.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.fui.tween.Tween;
import com.fui.tween.TweenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the UI tree. Coordinates grow right and down. A node's position is its top-left
 * corner in its parent, or, once setAnchor(..., true) made its pivot the anchor, the place of its
 * pivot. Scale and rotation turn around the pivot (0..1 of the size). The GameApp is the root; a
 * node created while a GameApp exists gets it as app.
 */
public class BaseGame implements UpdateHandler.Listener {
    public static GameApp currentGame;
    /**
     * A GameApp is its own app. Any other node takes GameApp.instance at construction, which is
     * null before a GameApp exists.
     */
    public GameApp app;
    protected ObjectMap<String, Object> sceneData;
    protected TweenManager tweenManager;
    public boolean disposed;
    protected boolean renderEnabled = true;
    protected boolean sceneChanged;
    public final Layout layout = new Layout();
    /**
     * The same object as layout, so a change through either name shows in both.
     */
    public final Layout bounds = layout;
    public final Array<BaseGame> children = new Array<>(BaseGame.class);
    public BaseGame parent;
    /** Set when the geometry changes; onReset clears it before the next draw. */
    public boolean dirty = true;
    /** The listeners that this node's controllers drive. */
    public List<Controller.ControllerListener> link = new ArrayList<>();
    /** The handler that calls update each frame once scheduleUpdate asked for it. */
    public UpdateHandler updater;
    /**
     * The node's own opacity. worldAlpha multiplies it up the parent chain, so 0.5 under a parent
     * at 0.5 gives 0.25.
     */
    public float alpha = 1;
    public int colorBits = 0xFFFFFF;
    /** The rotation a ScrollableList last clipped at. */
    public float clipRotation;
    public final Gestures gestures = new Gestures();
    /** The relations that keep this node in step with its parent, from the layout's "relations". */
    EffectGroup relations;
    /** Whatever the game keeps on the node. */
    public Object offset;
    public Controller stateComp;
    TextureRegion image;
    String imageName;
    BlendMode blendMode;
    Clickable clickable;
    private String name;
    /**
     * draw skips a hidden child together with its whole subtree.
     */
    private boolean visible = true;
    private int zOrder;
    /**
     * Set on this node when its children or their z-orders change; processPending clears it after
     * sorting.
     */
    private boolean sortPending;
    /**
     * Only the app starts true. After construction, only stage changes it.
     */
    private boolean onStage;
    /**
     * Created on the first addNodeListener, so a node with none keeps it null.
     */
    private Array<NodeListener> nodeListeners;
    /**
     * Reused by every worldTransform call, so the Affine2 returned is overwritten by the next call
     * on this node.
     */
    private final Affine2 world = new Affine2();

    public static class Layout {
        /** True when the position is the pivot's place rather than the top-left corner. */
        public boolean hasPivot;
        /**
         * pivotX and pivotY are fractions of width and height, not pixels.
         */
        public float pivotX, pivotY, x, y, width, height, scaleX = 1, scaleY = 1, rotation;
        public final View viewport = new View();
    }

    /** The part of a node that shows its children: all of it, from (screenX, screenY). */
    public static class View {
        public float screenX, screenY;

        /** The point x, y of the view in the node's coordinates. */
        public Vector2 toWorld(float x, float y) {
            // Adds the view's origin, so with screenX 10 and screenY 20, the point (5, 5) becomes
            // (15, 25).
            return new Vector2(screenX + x, screenY + y);
        }
    }

    /**
     * How a node that scrolls (a ScrollableList) shares touches with its children: while active it
     * also gets the touches they take; once dragStarted, the touch is its alone (InputRouter).
     */
    public static class Gestures {
        public boolean active;
        public boolean dragStarted;
    }

    public interface NodeListener {
        void onNodeDispose(BaseGame source);
    }

    public BaseGame() {
        app = this instanceof GameApp ? (GameApp) this : GameApp.instance;
        onStage = app == this;
        // With no app, updater stays null; onDestroy checks for that before removing the node from
        // it.
        if (app != null)
            updater = app.uiUpdater;
    }

    public void addChild(BaseGame child) {
        // Detaching first keeps a node in one children list only. Re-adding a node to its own
        // parent moves it to the end.
        if (child.parent != null)
            child.parent.children.removeValue(child, true);
        children.add(child);
        child.parent = this;
        sortPending = true;
        // Only a child not yet on stage is staged, so each branch gets onShow once when it joins.
        if (onStage && !child.onStage)
            child.stage(true);
    }

    private void stage(boolean on) {
        onStage = on;
        // The node's own hook runs before its children's, both when showing and when hiding.
        if (on)
            onShow();
        else
            onHide();
        for (int i = 0; i < children.size; i++)
            children.items[i].stage(on);
    }

    /** Finds a child by name, and in it a child by the next name, and so on. Null if none. */
    public BaseGame findNode(String... names) {
        // With no names, the node itself is returned. Each step takes the first matching child, so
        // findNode("a", "b") searches for b only inside the first child named a.
        BaseGame node = this;
        for (String name : names) {
            BaseGame found = null;
            for (int i = 0; i < node.children.size && found == null; i++) {
                if (name.equals(node.children.items[i].name))
                    found = node.children.items[i];
            }
            if (found == null)
                return null;
            node = found;
        }
        return node;
    }

    public Array<BaseGame> getChildren() {
        return children;
    }

    /** Disposes every child. */
    public void clearChildren() {
        // Iterates a copy because each child's dispose removes it from children; the final clear
        // drops anything left.
        for (BaseGame child : children.toArray())
            child.dispose();
        children.clear();
    }

    public void remove() {
        dispose();
    }

    public void dispose() {
        // Repeated calls, whether through remove, clearChildren or dispose, do nothing after the
        // first.
        if (disposed)
            return;
        disposed = true;
        onDestroy();
    }

    /** Tears the node down: its listeners are told, its tweens stop, its children are disposed. */
    protected void onDestroy() {
        if (nodeListeners != null) {
            // A copy, so a listener can remove itself while it is being told.
            for (NodeListener listener : nodeListeners.toArray())
                listener.onNodeDispose(this);
        }
        if (app != null && app.tweenManager != null)
            app.tweenManager.removeAll(this);
        if (updater != null)
            updater.remove(this);
        if (relations != null)
            relations.dispose();
        // Children are disposed before this node unstages, so each child gets onHide during its
        // own dispose, and stage below finds no children left to repeat it on.
        clearChildren();
        if (onStage)
            stage(false);
        if (parent != null)
            parent.children.removeValue(this, true);
        parent = null;
        link = null;
    }

    public void addNodeListener(NodeListener listener) {
        if (nodeListeners == null)
            nodeListeners = new Array<>(NodeListener.class);
        nodeListeners.add(listener);
    }

    public void removeNodeListener(NodeListener listener) {
        if (nodeListeners != null)
            nodeListeners.removeValue(listener, true);
    }

    /** Puts children in z-order, lowest first, wherever an order changed since the last call. */
    void processPending() {
        if (sortPending) {
            sortPending = false;
            // Lowest zOrder first; draw walks children in order, so higher values draw later and
            // end up on top.
            children.sort((a, b) -> Integer.compare(a.zOrder, b.zOrder));
        }
        // Recurses into every subtree on every call but sorts only where a flag was set.
        for (int i = 0; i < children.size; i++)
            children.items[i].processPending();
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
        // Only the parent is flagged. A node with no parent yet is sorted once addChild flags its
        // new parent.
        if (parent != null)
            parent.sortPending = true;
    }

    /** Called once setup has started the app. */
    protected void afterSetup() {
    }

    void setViewport(int width, int height) {
        setSize(width, height);
    }

    public float getWorldWidth() {
        return app.viewport.getWorldWidth();
    }

    public float getWorldHeight() {
        return app.viewport.getWorldHeight();
    }

    public float getViewWidth() {
        return app.getWidth();
    }

    public float getViewHeight() {
        return app.getHeight();
    }

    /** Disposes everything on the stage. */
    void clearStage() {
        app.clearChildren();
    }

    /** Stops every tween, so nothing of the last run goes on. */
    void resetStage() {
        app.tweenManager.clear();
    }

    void attachScene(Scene scene) {
        // The scene is added, and staged if this node is on stage, before its onEnter runs.
        addChild(scene);
        scene.onEnter();
    }

    /** Draws the canvas layers, then the tree. */
    void drawCanvas(Canvas2 canvas) {
        canvas.drawLayers();
        draw(canvas);
    }

    /** Called when the node comes on the stage. */
    protected void onShow() {
    }

    /** Called when the node leaves the stage. */
    protected void onHide() {
    }

    /** Called before drawing when the geometry changed. */
    protected void onReset() {
        dirty = false;
    }

    /** Called when the app lays its scene out again. */
    protected void onLayout() {
        layout();
    }

    /** Called when the size changes: the children related to this node follow it. */
    protected void layout() {
        for (int i = 0; i < children.size; i++) {
            // Only children with relations from their layout follow this node; the others keep
            // their own geometry.
            if (children.items[i].relations != null)
                children.items[i].relations.update();
        }
    }

    /** Asks the updater to call update every frame. */
    public void scheduleUpdate() {
        // Needs a non-null updater, which a node gets only when an app existed at construction.
        updater.add(this);
    }

    @Override
    public void update(float delta) {
        act(delta);
    }

    public void act(float delta) {
    }

    /** Per-frame logic of the app and of scenes. */
    public void onUpdate(float delta) {
    }

    /** Sets the tint, 0xRRGGBB. */
    void setColor(int rgb) {
        colorBits = rgb;
    }

    int randomColor() {
        // MathUtils.random(int) includes its bound, so any value from 0 to 0xFFFFFF can come back.
        return MathUtils.random(0xFFFFFF);
    }

    public void runTween(Tween tween) {
        // The app's shared manager runs the tween with this node as target, so stopAll here or
        // this node's onDestroy also stops it.
        tween.setTarget(this);
        app.tweenManager.add(tween);
    }

    public void cancelTween(Tween tween) {
        app.tweenManager.remove(tween);
    }

    public void stopTween(Tween tween) {
        cancelTween(tween);
    }

    /** Stops every tween on this node. */
    public void stopAll() {
        app.tweenManager.removeAll(this);
    }

    public void cancelTweens() {
        stopAll();
    }

    /** The value easeTo, tweenTo, valueTo and snapTo move: the scale. */
    public float getTweenValue() {
        // Only scaleX is read; setTweenValue writes both axes.
        return getScale();
    }

    public void setTweenValue(float value) {
        setScale(value);
    }

    public void setPosition(float x, float y) {
        layout.x = x;
        layout.y = y;
        dirty = true;
    }

    public void setPosition(Vector2 position) {
        setPosition(position.x, position.y);
    }

    /** Moves the node to x, y. */
    public void moveTo(float x, float y) {
        setPosition(x, y);
    }

    /** Moves the node by dx, dy. */
    public void moveBy(float dx, float dy) {
        // From x 10 and y 20, moveBy(5, -5) gives 15 and 15.
        setPosition(layout.x + dx, layout.y + dy);
    }

    public void setX(float x) {
        setPosition(x, layout.y);
    }

    public float getX() {
        return layout.x;
    }

    public float getY() {
        return layout.y;
    }

    public void setSize(float width, float height) {
        // An equal size returns early, with no dirty flag and no relayout. A real change lays out
        // related children at once.
        if (width == layout.width && height == layout.height)
            return;
        layout.width = width;
        layout.height = height;
        dirty = true;
        layout();
    }

    public void setWidth(float width) {
        setSize(width, layout.height);
    }

    public void setHeight(float height) {
        setSize(layout.width, height);
    }

    public float getWidth() {
        return layout.width;
    }

    public float getHeight() {
        return layout.height;
    }

    public void setScale(float scale) {
        layout.scaleX = scale;
        layout.scaleY = scale;
        dirty = true;
    }

    public float getScale() {
        return layout.scaleX;
    }

    public void setRotation(float degrees) {
        layout.rotation = degrees;
        dirty = true;
    }

    public void setAlpha(float alpha) {
        // Alpha is not geometry, so dirty is left alone.
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /** Sets the pivot; with asAnchor the position becomes the pivot's place. */
    public void setAnchor(float pivotX, float pivotY, boolean asAnchor) {
        layout.pivotX = pivotX;
        layout.pivotY = pivotY;
        // With asAnchor false, the pivot still centres scale and rotation, but x and y remain the
        // top-left corner.
        layout.hasPivot = asAnchor;
        dirty = true;
    }

    public void setPivot(float pivotX, float pivotY) {
        setAnchor(pivotX, pivotY, false);
    }

    /** Takes the other node's position. */
    public void alignTo(BaseGame other) {
        // Copies the raw layout x and y, which are relative to each node's own parent.
        setPosition(other.getX(), other.getY());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Texts belong to labels; other nodes have none. */
    public void setText(String text) {
    }

    /** Sets the text of the node's child named title, else the node's own. */
    public void setLabel(String text) {
        BaseGame title = findNode("title");
        (title != null ? title : this).setText(text);
    }

    /** Takes the style a layout gives the node; plain nodes have none to take. */
    void applyStyle(ContentGroup group) {
    }

    public void setStyle(WidgetStyle style) {
        // Wraps the style in a fresh ContentGroup, so subclasses take it through the same
        // applyStyle path as layout styles.
        ContentGroup group = new ContentGroup();
        group.style = style;
        applyStyle(group);
    }

    /** Called by a node that builds its own vertices each frame, once they exist: update runs. */
    void initBuffers() {
        scheduleUpdate();
    }

    /** Shows the image res/name.png, keeping the node's size. */
    public void setImage(String name) {
        imageName = name;
        // null clears the image, so drawOverlay then draws nothing. Otherwise it is drawn at the
        // node's width and height, whatever the texture's size.
        image = name == null ? null : new TextureRegion(app.assets.texture(name));
    }

    public void setBlendMode(BlendMode mode) {
        blendMode = mode;
    }

    /** Sets who gets the touches on this node, or takes it away. */
    public void setClickable(Clickable clickable, boolean enabled) {
        // With enabled false, the clickable is dropped whatever is passed.
        this.clickable = enabled ? clickable : null;
    }

    /** The node's transform from its own coordinates to the world's. */
    Affine2 worldTransform() {
        // Built from the root down on every call; nothing is cached between calls or frames.
        if (parent != null)
            world.set(parent.worldTransform());
        else
            world.idt();
        // Pivot fractions become pixels here: pivot 0.5 on a node 100 wide gives 50.
        float pivotX = layout.pivotX * layout.width;
        float pivotY = layout.pivotY * layout.height;
        // With a pivot anchor, x and y are the pivot's place. Otherwise the pivot sits at x plus
        // pivotX, keeping x and y as the top-left corner.
        if (layout.hasPivot)
            world.translate(layout.x, layout.y);
        else
            world.translate(layout.x + pivotX, layout.y + pivotY);
        // Rotate and scale around the pivot, then shift back by it so local (0, 0) is the top-left
        // corner. For x 10, width 100, pivot 0.5 and scale 2: local 0 gives -50, then -100, then
        // 60 - 100 = -40, and local 100 lands at 160.
        return world.rotate(layout.rotation).scale(layout.scaleX, layout.scaleY).translate(-pivotX, -pivotY);
    }

    float worldAlpha() {
        return parent == null ? alpha : alpha * parent.worldAlpha();
    }

    public Vector2 localToStage(float x, float y) {
        Vector2 point = new Vector2(x, y);
        worldTransform().applyTo(point);
        return point;
    }

    /** Whether the world point lies on the node's rectangle. */
    public boolean isInViewport(float worldX, float worldY) {
        Affine2 transform = worldTransform();
        // A zero scale makes the matrix singular, so inv cannot invert it and no point counts as
        // inside.
        if (transform.det() == 0)
            return false;
        Vector2 point = new Vector2(worldX, worldY);
        transform.inv().applyTo(point);
        // Edges at 0 count as inside; edges at width and height do not.
        return point.x >= 0 && point.y >= 0 && point.x < layout.width && point.y < layout.height;
    }

    /** Builds the layout res/uiPath.json and adds it as a child. */
    public BaseGame addFinger(String uiPath) {
        UiNode node = new UiNode(uiPath);
        addChild(node);
        return node;
    }

    /** Draws the node, then its visible children. */
    public void draw(Canvas2 canvas) {
        // The node's own image is drawn first, so it lies under its children.
        drawOverlay(canvas);
        for (int i = 0; i < children.size; i++) {
            BaseGame child = children.items[i];
            if (child.visible) {
                // onReset runs only on dirty children, just before they are drawn. A hidden child
                // stays dirty until it is shown again.
                if (child.dirty)
                    child.onReset();
                // Each child's matrix is the projection times its full world transform, rebuilt
                // from scratch every frame.
                canvas.transform.set(canvas.projection).mul(canvas.matrix.set(child.worldTransform()));
                child.draw(canvas);
            }
        }
    }

    /** Draws what the node itself shows, under its children: its image. */
    public void drawOverlay(Canvas2 canvas) {
        if (image != null)
            canvas.drawImage(image, this, layout.width, layout.height);
    }
}
