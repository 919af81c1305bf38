/*
 * Keeps two maps keyed by pointer id: taken holds the node that claimed the touch, and followers
 * holds an ancestor with active gestures that watches the touch too. touchDown finds the claimer
 * by a depth-first search, touchDragged forwards to both and may hand the touch over, and touchUp
 * releases both. update prunes disposed nodes between events. Every event reuses one PointerEvent
 * whose x and y are overwritten by the next event, so nodes should copy what they need.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * Hands touches to nodes. A touch goes to the topmost visible clickable node under the pointer
 * that takes it (see Clickable); its drags and its release go to that node, wherever they are.
 * The nearest node above it whose gestures are active (a scroll list) follows the touch too, and
 * takes it over once its gestures say a drag started: the node that had it gets onTouchUp.
 */
public class InputRouter {
    private final IntMap<BaseGame> taken = new IntMap<>();
    private final IntMap<BaseGame> followers = new IntMap<>();
    private final PointerEvent event = new PointerEvent();
    private final Vector2 point = new Vector2();

    /** Forgets touches whose node has been disposed since. */
    public void update(GameApp app, float delta) {
        forgetDisposed(taken);
        forgetDisposed(followers);
    }

    private static void forgetDisposed(IntMap<BaseGame> touches) {
        IntMap.Entries<BaseGame> entries = touches.entries();
        while (entries.hasNext()) {
            // Once pruned, later drags or the release for that pointer find no node and return
            // false.
            if (entries.next().value.disposed)
                entries.remove();
        }
    }

    /** Makes the app the input processor again, with no touch going on. */
    public void attach(GameApp app) {
        // Clearing both maps means a release of a touch started before attach reaches no node.
        taken.clear();
        followers.clear();
        Gdx.input.setInputProcessor(app);
    }

    private void toWorld(ScalingViewport viewport, int x, int y) {
        viewport.unproject(point.set(x, y));
        event.x = point.x;
        event.y = point.y;
        // The world point is also published to InputState.pointer for other code to read.
        InputState.pointer.set(point);
    }

    public boolean touchDown(ScalingViewport viewport, GameApp app, int x, int y, int pointer, int button) {
        toWorld(viewport, x, y);
        BaseGame node = find(app);
        // Returning false tells the caller the touch was not handled.
        if (node == null)
            return false;
        taken.put(pointer, node);
        // The search starts at the parent and stops at the first ancestor whose onTouchStart
        // accepts, so such an ancestor is asked on every touch under it, even one a child has
        // claimed.
        for (BaseGame above = node.parent; above != null; above = above.parent) {
            if (above.gestures.active && above.clickable != null && above.isInViewport(event.x, event.y)
                    && above.clickable.onTouchStart(event)) {
                followers.put(pointer, above);
                break;
            }
        }
        return true;
    }

    private BaseGame find(BaseGame node) {
        // Children are tried last first, so the ones added later, presumably drawn on top, win; an
        // invisible child is skipped along with its whole subtree.
        for (int i = node.children.size - 1; i >= 0; i--) {
            BaseGame child = node.children.items[i];
            BaseGame found = child.isVisible() ? find(child) : null;
            if (found != null)
                return found;
        }
        // The node itself is tried only after all its children declined, and calling onTouchStart
        // is part of the test, so a node that returns false lets the search fall back to earlier
        // siblings and parents.
        if (node.clickable != null && node.isInViewport(event.x, event.y) && node.clickable.onTouchStart(event))
            return node;
        return null;
    }

    public boolean touchUp(ScalingViewport viewport, GameApp app, int x, int y, int pointer, int button) {
        toWorld(viewport, x, y);
        // The follower is released first, then the taker; each gets onTouchEnd or onTouchUp
        // depending on whether the pointer is over it.
        BaseGame follower = followers.remove(pointer);
        if (follower != null)
            release(follower);
        return release(taken.remove(pointer));
    }

    private boolean release(BaseGame node) {
        if (node == null || node.clickable == null)
            return false;
        if (node.isInViewport(event.x, event.y))
            node.clickable.onTouchEnd(event);
        else
            node.clickable.onTouchUp(event);
        return true;
    }

    public boolean touchDragged(ScalingViewport viewport, GameApp app, int x, int y, int pointer) {
        toWorld(viewport, x, y);
        BaseGame node = taken.get(pointer);
        if (node == null || node.clickable == null)
            return false;
        node.clickable.onTouchDrag(event);
        BaseGame follower = followers.get(pointer);
        // After a hand-over the follower is no longer in followers, so later drags reach it once,
        // as the taker, and its release happens only once.
        if (follower != null && follower.clickable != null) {
            follower.clickable.onTouchDrag(event);
            if (follower.gestures.dragStarted) {
                followers.remove(pointer);
                taken.put(pointer, follower);
                // The old node has already had this drag before it is told the touch is up, and it
                // gets no release at touchUp.
                node.clickable.onTouchUp(event);
            }
        }
        return true;
    }
}
