/*
 * Holds three caches keyed by name or path: factories for node types, parsed layouts, and styles
 * backed by whole textures. build turns a layout into a node tree in three passes. First, fill
 * walks the JSON depth first: it creates each child, adds it to its parent, copies the JSON fields
 * onto it, and records every node with its JSON in two lists kept in step. Next, bindStates links
 * each node's states to a controller found on the node or an ancestor. Only then does each
 * controller show its first page. dispose drops the cached layouts and styles but keeps the
 * registered types.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Arrays;

/**
 * Creates the node types and scenes registered by name, and reads and builds the UI layouts
 * (res/PATH.json, see README.md "UI layouts").
 */
public class ResourceRegistry {
    private final GameApp app;
    /**
     * Maps names to factories; registering a name again replaces the earlier factory.
     */
    private final ObjectMap<String, RegistryEntry> entries = new ObjectMap<>();
    private final ObjectMap<String, ResourceInfo> infos = new ObjectMap<>();
    private final ObjectMap<String, StyleRecord> styles = new ObjectMap<>();

    public interface RegistryEntry {
        BaseGame create();
    }

    public ResourceRegistry(GameApp app) {
        this.app = app;
        // "list" is always registered, so layouts can use the list type without registering it.
        register("list", ScrollableList::new);
    }

    public void register(String name, RegistryEntry entry) {
        entries.put(name, entry);
    }

    public BaseGame create(String name) {
        RegistryEntry entry = entries.get(name);
        if (entry == null)
            throw new GdxRuntimeException("Nothing is registered as " + name);
        return entry.create();
    }

    /** The layout at the path once it has been read, else null. */
    public ResourceInfo get(String uiPath) {
        return infos.get(uiPath);
    }

    /** Reads the layout at the path, once. */
    public ResourceInfo getInfo(String uiPath) {
        ResourceInfo info = infos.get(uiPath);
        if (info == null) {
            // Each path is parsed once; later calls return the same ResourceInfo until dispose
            // clears the cache. A missing or malformed file makes the read or the parse throw
            // here.
            info = new ResourceInfo(new JsonReader().parse(Gdx.files.internal(ResourceManager.file(uiPath, "json"))));
            infos.put(uiPath, info);
        }
        return info;
    }

    /** The style of a key: the whole of the image the key names. */
    public StyleRecord lookup(String styleKey) {
        StyleRecord record = styles.get(styleKey);
        if (record == null) {
            record = new StyleRecord();
            // The texture comes through app.assets, loaded at once if needed. dispose drops only
            // these records; the textures stay with the asset manager.
            record.style.texture = app.assets.texture(styleKey);
            styles.put(styleKey, record);
        }
        return record;
    }

    public void dispose() {
        infos.clear();
        styles.clear();
    }

    /**
     * Builds the layout at the path into the root node: the root takes the layout's own fields,
     * and its children are created. Then the states of every node are bound to their controllers
     * and each controller shows its first page. Returns the layout.
     */
    JsonValue build(String uiPath, BaseGame root) {
        JsonValue layout = getInfo(uiPath).layout;
        Array<BaseGame> nodes = new Array<>(BaseGame.class);
        Array<JsonValue> jsons = new Array<>(JsonValue.class);
        // nodes and jsons stay in step: index i in both refers to the same node, root first, then
        // the children depth first in file order.
        fill(root, layout, nodes, jsons);
        for (int i = 0; i < nodes.size; i++)
            bindStates(nodes.items[i], jsons.items[i]);
        for (int i = 0; i < nodes.size; i++) {
            // This runs only after every node is bound, so no binding is made after its controller
            // has already shown its first page.
            if (nodes.items[i].stateComp != null)
                nodes.items[i].stateComp.applyAll();
        }
        return layout;
    }

    private BaseGame create(JsonValue json) {
        // A missing type means a plain node. Names other than the built-in ones go to the
        // registered factories and throw when nothing is registered under them.
        String type = json.getString("type", "node");
        switch (type) {
            case "node":
                return new BaseGame();
            case "sprite":
                return new Sprite(json.getString("image"));
            case "label":
                return new Label(json.getString("font"), json.getString("text", ""));
            case "button":
                return new Button();
            case "progress":
                return new ProgressBar();
            default:
                return create(type);
        }
    }

    private void fill(BaseGame node, JsonValue json, Array<BaseGame> nodes, Array<JsonValue> jsons) {
        nodes.add(node);
        jsons.add(json);
        // Without a name in the JSON, the node keeps its current one.
        node.setName(json.getString("name", node.getName()));
        if (json.has("image"))
            node.setImage(json.getString("image"));
        if (json.has("width") || json.has("height"))
            node.setSize(json.getFloat("width", node.getWidth()), json.getFloat("height", node.getHeight()));
        JsonValue pivot = json.get("pivot");
        if (pivot != null)
            node.setAnchor(pivot.getFloat(0), pivot.getFloat(1), json.getBoolean("anchor", false));
        // Position, scale, alpha, rotation and visibility are set every time, so missing fields
        // reset them to 0, 1, 1, 0 and true, even on a root that was built before.
        node.setPosition(json.getFloat("x", 0), json.getFloat("y", 0));
        node.setScale(json.getFloat("scale", 1));
        node.setAlpha(json.getFloat("alpha", 1));
        node.setRotation(json.getFloat("rotation", 0));
        node.setVisible(json.getBoolean("visible", true));
        if (json.has("color"))
            node.setColor(color(json.getString("color")));
        if (node instanceof Label && json.has("fontSize"))
            ((Label) node).setFontSize(json.getInt("fontSize"));
        if (node instanceof ProgressBar)
            ((ProgressBar) node).setProgress(json.getFloat("value", 0));
        if (json.has("style"))
            node.setStyle(new Json().readValue(WidgetStyle.class, json.get("style")));
        JsonValue relations = json.get("relations");
        // relations maps SideType names to booleans, all gathered into one SideSpec against the
        // parent. An unknown name makes valueOf throw. Only a node with a parent takes relations,
        // so the root's are skipped.
        if (relations != null && node.parent != null) {
            SideSpec spec = new SideSpec();
            spec.sides = new SideType[relations.size];
            spec.flags = new boolean[relations.size];
            int i = 0;
            for (JsonValue side = relations.child; side != null; side = side.next, i++) {
                spec.sides[i] = SideType.valueOf(side.name);
                spec.flags[i] = side.asBoolean();
            }
            node.relations = new EffectGroup(node);
            node.relations.addEmitters(node.parent, new SideSpec[]{spec});
        }
        JsonValue controllers = json.get("controllers");
        if (controllers != null) {
            node.stateComp = new Controller(node);
            // controllers maps each controller name to its page names in order, for example
            // {"tab": ["a", "b"]}.
            for (JsonValue controller = controllers.child; controller != null; controller = controller.next)
                node.stateComp.add(controller.name, controller.asStringArray());
        }
        JsonValue children = json.get("children");
        if (children != null) {
            for (JsonValue child = children.child; child != null; child = child.next) {
                BaseGame childNode = create(child);
                // The child joins its parent before fill runs on it, so fill sees it inside the
                // tree, where relations need a parent.
                node.addChild(childNode);
                fill(childNode, child, nodes, jsons);
            }
        }
    }

    private static int color(String hex) {
        // Color.valueOf reads the hex text and rgb888 keeps only red, green and blue, so "ff8000"
        // gives 0xFF8000 and any alpha digits are dropped.
        return Color.rgb888(Color.valueOf(hex));
    }

    /** The node's look as built: what pages with no rule of their own show. */
    private static NodeSpec.ValueSlot look(BaseGame node) {
        NodeSpec.ValueSlot rule = new NodeSpec.ValueSlot();
        rule.x = node.getX();
        rule.y = node.getY();
        rule.width = node.getWidth();
        rule.height = node.getHeight();
        rule.alpha = node.getAlpha();
        rule.rotation = node.layout.rotation;
        rule.visible = node.isVisible();
        rule.image = node.imageName;
        rule.text = node instanceof Label ? ((Label) node).text : null;
        rule.value = node.colorBits;
        return rule;
    }

    private static NodeSpec.Type typeOf(String field) {
        // x and y share one type, as do width and height, and alpha and rotation, so one spec
        // carries both fields of a pair.
        switch (field) {
            case "x":
            case "y":
                return NodeSpec.Type.XY;
            case "width":
            case "height":
                return NodeSpec.Type.Size;
            case "alpha":
            case "rotation":
                return NodeSpec.Type.Look;
            case "visible":
                return NodeSpec.Type.Display;
            case "image":
                return NodeSpec.Type.Icon;
            case "text":
                return NodeSpec.Type.Text;
            case "color":
                return NodeSpec.Type.Color;
            default:
                // Any other field in a page stops the build.
                throw new GdxRuntimeException("A state cannot set " + field);
        }
    }

    /**
     * Binds the node to each controller its "states" name: the nearest controller of that name on
     * the node or above it. Each kind of field the pages set becomes one NodeSpec.
     */
    private void bindStates(BaseGame node, JsonValue json) {
        JsonValue states = json.get("states");
        if (states == null)
            return;
        // The built look is taken once, before any state applies, and shared as the default of
        // every spec for this node.
        NodeSpec.ValueSlot look = look(node);
        for (JsonValue controller = states.child; controller != null; controller = controller.next) {
            BaseGame owner = node;
            // The search starts at the node itself, so a node can bind to its own controller; the
            // nearest match wins over any higher up.
            while (owner != null && (owner.stateComp == null || owner.stateComp.indexOf(controller.name) < 0))
                owner = owner.parent;
            if (owner == null)
                throw new GdxRuntimeException("No controller " + controller.name + " over " + node.getName());
            Controller comp = owner.stateComp;
            int slot = comp.indexOf(controller.name);
            // Holds one spec per field group, with a fresh map for each controller name.
            ObjectMap<NodeSpec.Type, NodeSpec> specs = new ObjectMap<>();
            for (JsonValue page = controller.child; page != null; page = page.next) {
                // Each page's full look is built once and shared by every spec its fields touch.
                NodeSpec.ValueSlot rule = rule(look, page);
                for (JsonValue field = page.child; field != null; field = field.next) {
                    // With page a {"x": 10} and page b {"alpha": 0.5}, the XY spec gets a's rule
                    // (x 10, y as built) and the Look spec gets b's. On page b the XY spec has no
                    // rule, so it shows the built look.
                    NodeSpec spec = specs.get(typeOf(field.name));
                    if (spec == null) {
                        spec = new NodeSpec();
                        spec.type = typeOf(field.name);
                        spec.slot = slot;
                        spec.pageCount = comp.pageCount(slot);
                        spec.defaultSlot = look;
                        spec.slots = new NodeSpec.SlotRule[0];
                        spec.slotIndices = new int[0];
                        specs.put(spec.type, spec);
                    }
                    int index = spec.slots.length;
                    // The arrays grow by one per field. A page setting both x and y adds its rule
                    // to the XY spec twice; both entries are the same object for the same page, so
                    // rule(page) gives the same answer either way.
                    spec.slots = Arrays.copyOf(spec.slots, index + 1);
                    spec.slotIndices = Arrays.copyOf(spec.slotIndices, index + 1);
                    spec.slots[index] = rule;
                    // The page name becomes the controller's page number, which is the index
                    // rule(page) looks up.
                    spec.slotIndices[index] = comp.pageIndex(slot, page.name);
                }
            }
            // Every controller named in states gets its own binder over the specs made for it.
            new WidgetBinder(specs.values().toArray().toArray(NodeSpec.class), node, owner);
        }
    }

    /** The look on one page: the node's look with the page's fields over it. */
    private static NodeSpec.ValueSlot rule(NodeSpec.ValueSlot look, JsonValue page) {
        // Each field falls back to the built look, so a page needs only the fields it changes;
        // colour alone needs parsing from its hex text.
        NodeSpec.ValueSlot rule = new NodeSpec.ValueSlot();
        rule.x = page.getFloat("x", look.x);
        rule.y = page.getFloat("y", look.y);
        rule.width = page.getFloat("width", look.width);
        rule.height = page.getFloat("height", look.height);
        rule.alpha = page.getFloat("alpha", look.alpha);
        rule.rotation = page.getFloat("rotation", look.rotation);
        rule.visible = page.getBoolean("visible", look.visible);
        rule.image = page.getString("image", look.image);
        rule.text = page.getString("text", look.text);
        rule.value = page.has("color") ? color(page.getString("color")) : look.value;
        return rule;
    }
}
