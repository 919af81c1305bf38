/*
 * Keeps a node's named controllers in three parallel arrays indexed by slot: names, page-name
 * arrays and the selected page index. setState resolves the slot and page, stores the selection,
 * then tells every listener in the owner's link. applyAll replays every slot with immediate set.
 * Listeners get both the names and the indices, so they can use either.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;

/**
 * The controllers of a node (its stateComp): each has a name and pages, one of them selected.
 * Selecting a page tells the listeners in the node's link (the WidgetBinders of the nodes that a
 * layout binds to the controller), which then show what the layout gives for that page.
 */
public class Controller {
    public interface ControllerListener {
        void onControllerChange(BaseGame source, String controllerName, int slot, String pageName, int page, boolean immediate);
    }

    private final BaseGame owner;
    private final Array<String> names = new Array<>(String.class);
    private final Array<String[]> pages = new Array<>(String[].class);
    /**
     * Parallel to names and pages; add always starts a slot at page 0.
     */
    private final IntArray selected = new IntArray();

    Controller(BaseGame owner) {
        this.owner = owner;
    }

    /** Adds a controller with its first page selected; returns its slot. */
    int add(String name, String[] pageNames) {
        // All three arrays grow together, so one slot index addresses all of them.
        names.add(name);
        pages.add(pageNames);
        selected.add(0);
        return names.size - 1;
    }

    /** The slot of the named controller, or -1. */
    int indexOf(String name) {
        // Passing false makes the comparison use equals; if a name is added twice, the first slot
        // wins.
        return names.indexOf(name, false);
    }

    int pageIndex(int slot, String page) {
        String[] pageNames = pages.get(slot);
        for (int i = 0; i < pageNames.length; i++) {
            if (pageNames[i].equals(page))
                return i;
        }
        // An unknown page throws here, before setState changes the selection, so a failed call
        // leaves the old page selected.
        throw new GdxRuntimeException("Controller " + names.get(slot) + " has no page " + page);
    }

    int pageCount(int slot) {
        return pages.get(slot).length;
    }

    public void setState(String name, String page) {
        int slot = indexOf(name);
        if (slot < 0)
            throw new GdxRuntimeException("No controller " + name + " on " + owner.getName());
        selected.set(slot, pageIndex(slot, page));
        apply(slot, false);
    }

    /** The selected page of the named controller, or null if the node has no such controller. */
    public String getState(String name) {
        int slot = indexOf(name);
        // Gives the page name, not its index; for example, pages up and down with index 1 selected
        // give down.
        return slot < 0 ? null : pages.get(slot)[selected.get(slot)];
    }

    /** Shows every controller's selected page at once. */
    void applyAll() {
        for (int slot = 0; slot < names.size; slot++)
            apply(slot, true);
    }

    private void apply(int slot, boolean immediate) {
        int page = selected.get(slot);
        // The loop runs over a copy, so a listener may add or remove listeners in the link during
        // its callback without breaking the iteration.
        for (ControllerListener listener : new ArrayList<>(owner.link))
            listener.onControllerChange(owner, names.get(slot), slot, pages.get(slot)[page], page, immediate);
    }
}
