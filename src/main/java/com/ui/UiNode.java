/*
 * A node that builds its layout through the app registry and keeps the layout's id for language
 * lookups. Its methods walk every descendant depth-first, each parent before its children. Those
 * walks apply per-language texts by node name, push text arguments or fonts into every Label,
 * refresh labels, or find a title node. setValue only stores arguments on the labels, and refresh
 * must be called for them to show.
 */
package com.ui;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.function.Consumer;

/**
 * A node built from a layout. Its texts can follow the language tables: the table "ui://ID" (ID
 * is the layout's "id", else its path) gives the text of each node by the node's name.
 */
public class UiNode extends BaseGame {
    private final String id;

    /** An entry of the language tables. */
    public static class UiTextEntry extends GameApp.UiTextEntry {
    }

    public UiNode(String uiPath) {
        // The build result's id string wins and the path is the fallback. That choice decides
        // which language table applyLanguage reads.
        id = app.registry.build(uiPath, this).getString("id", uiPath);
    }

    /**
     * Visits descendants only, never node itself, each one before its own subtree. Example: for
     * children A (with child A1) and B, the order is A, A1, B.
     */
    private static void forEach(BaseGame node, Consumer<BaseGame> action) {
        for (int i = 0; i < node.children.size; i++) {
            action.accept(node.children.items[i]);
            forEach(node.children.items[i], action);
        }
    }

    public void applyLanguage(String language) {
        ObjectMap<String, GameApp.UiTextEntry> texts = app.uiTexts.get("ui://" + id);
        // A layout without a table is left untouched.
        if (texts == null)
            return;
        forEach(this, node -> {
            // An unnamed node, a name missing from the table, or a language the entry lacks each
            // leaves the node's current text in place.
            GameApp.UiTextEntry entry = node.getName() == null ? null : texts.get(node.getName());
            String text = entry == null ? null : entry.properties.get(language);
            if (text != null)
                node.setText(text);
        });
    }

    /** Gives every label the text argument; refresh shows it. */
    public void setValue(String key, Object value) {
        forEach(this, node -> {
            if (node instanceof Label)
                ((Label) node).setTextArg(key, value);
        });
    }

    public void refresh() {
        forEach(this, node -> {
            if (node instanceof Label)
                ((Label) node).refresh();
        });
    }

    /** Sets the text of the node named "title": a child, or any node under this one when deep. */
    public void setText(String text, boolean deep) {
        // The deep walk runs only when this lookup finds nothing, and it keeps the first node
        // named title in visiting order.
        BaseGame title = findNode("title");
        if (title == null && deep) {
            // A one-element array serves as a mutable holder, because the lambda cannot assign a
            // local variable.
            BaseGame[] found = new BaseGame[1];
            forEach(this, node -> {
                if (found[0] == null && "title".equals(node.getName()))
                    found[0] = node;
            });
            title = found[0];
        }
        if (title != null)
            title.setText(text);
    }

    /** Sets the font of every label; the key is a font name, or a FontConfig key "name|size|index". */
    public void applyFont(String fontKey) {
        forEach(this, node -> {
            if (node instanceof Label)
                ((Label) node).setFont(fontKey);
        });
    }
}
