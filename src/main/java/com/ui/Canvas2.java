/*
 * Draws a frame through one batch in three steps: update loads the projection, the layers draw,
 * then the nodes draw. Each node draw calls begin, which starts the batch on first use and sets
 * the node's blend, tint and alpha, and then the node's quads are placed by its world transform.
 * clear ends the batch, so it must come after all drawing of the frame. drawVertices bypasses the
 * projection for vertices that are already projected.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

/**
 * Draws the frame through one SpriteBatch: first its layers (the background first), then the node
 * tree. Each node is drawn with its world transform, alpha and tint. The batch starts on the first
 * drawing of a frame, and clear ends the frame.
 */
public class Canvas2 {
    /** The projection times the world transform of the node being drawn. */
    public final Matrix4 transform = new Matrix4();
    /**
     * The one batch all drawing goes through; it is started lazily by begin and ended by clear.
     */
    public final Batch batch = new Batch();
    /**
     * Kept by setProjection and pushed into the batch and transform on every update, so a new
     * projection takes effect from the next frame.
     */
    final Matrix4 projection = new Matrix4();
    /**
     * Scratch matrix reused for each text draw to hold the node's world transform, so no matrix is
     * allocated per draw.
     */
    final Matrix4 matrix = new Matrix4();
    private final Array<Layer> layers = new Array<>(Layer.class);
    private final Affine2 affine = new Affine2();
    private final Color tint = new Color();

    /** Something drawn under the node tree each frame. */
    public abstract static class Layer {
        public abstract void draw(Canvas2 canvas);
    }

    public interface RenderLayerFactory {
        Layer create();
    }

    public static class Batch extends SpriteBatch {
        private final Matrix4 projection = new Matrix4();
        private final Matrix4 identity = new Matrix4();

        /**
         * Draws quads of 5-float vertices (x, y, packed colour, u, v) whose places are already
         * projected (-1..1, as the camera's combined matrix gives them), with the shader if one is
         * given.
         */
        public void drawVertices(Texture texture, ShaderProgram shader, int srcBlend, int dstBlend, float[] vertices, int count) {
            // A null shader leaves the batch's current shader in place.
            if (shader != null)
                setShader(shader);
            setBlendFunction(srcBlend, dstBlend);
            // The caller's projection is saved and swapped for identity because these vertices are
            // already in -1..1 space; applying the projection again would move them. It is
            // restored afterwards, so later node draws still project.
            projection.set(getProjectionMatrix());
            setProjectionMatrix(identity);
            draw(texture, vertices, 0, count);
            setProjectionMatrix(projection);
            // Resetting to null afterwards puts the batch back on its default shader, so the
            // custom shader never leaks into later draws.
            if (shader != null)
                setShader(null);
        }
    }

    public void setProjection(Matrix4 projection) {
        this.projection.set(projection);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /** Starts a frame. */
    public void update() {
        // Each frame starts with transform equal to the bare projection.
        transform.set(projection);
        batch.setProjectionMatrix(projection);
    }

    void drawLayers() {
        for (int i = 0; i < layers.size; i++)
            layers.items[i].draw(this);
    }

    public void bindBatch(Batch batch) {
        // Beginning only when not already drawing lets every node draw call this without nesting
        // begin calls.
        if (!batch.isDrawing())
            batch.begin();
    }

    public void flush() {
        batch.flush();
    }

    /** Ends the frame: what was drawn goes to the screen. */
    public void clear() {
        // Safe to call when nothing was drawn this frame: the batch is ended only if it was begun.
        if (batch.isDrawing())
            batch.end();
    }

    public void dispose() {
        batch.dispose();
    }

    /** Starts drawing the node: its blend mode, tint and alpha. */
    void begin(BaseGame node) {
        bindBatch(batch);
        BlendMode mode = node.blendMode;
        // A node without a BlendMode gets the same factors as a default BlendMode.
        batch.setBlendFunction(mode == null ? GL20.GL_SRC_ALPHA : mode.source, mode == null ? GL20.GL_ONE_MINUS_SRC_ALPHA : mode.dest);
        // The node's colour gives only red, green and blue; alpha is then replaced by the node's
        // world alpha, which is presumably its own alpha combined with its ancestors'.
        Color.rgb888ToColor(tint, node.colorBits);
        tint.a = node.worldAlpha();
        batch.setColor(tint);
    }

    /** Draws the region over the node's rectangle from its top-left corner, width by height. */
    void drawImage(TextureRegion region, BaseGame node, float width, float height) {
        begin(node);
        // Textures are stored top row last, and y grows down, so the image is turned over.
        affine.set(node.worldTransform()).translate(0, height).scale(1, -1);
        // The region is stretched to width by height in the flipped local space and then mapped to
        // the world by the affine.
        batch.draw(region, width, height, affine);
    }

    /** Draws the cached text, laid out from the node's top-left corner. */
    void drawText(BitmapFontCache cache, BaseGame node) {
        begin(node);
        matrix.set(node.worldTransform());
        BitmapFont font = cache.getFont();
        // A font may spread its glyphs over several texture pages, so each page's quads are drawn
        // with that page's texture.
        for (int page = 0; page < font.getRegions().size; page++) {
            float[] vertices = cache.getVertices(page);
            int count = cache.getVertexCount(page);
            // Each glyph is one quad of 4 vertices of 5 floats, so 20 floats per glyph; for
            // example, 3 glyphs give count 60 and the loop runs at 0, 20 and 40.
            for (int i = 0; i < count; i += 20)
                UiUtils.transformQuad(vertices, i, matrix);
            batch.draw(font.getRegion(page).getTexture(), vertices, 0, count);
        }
    }
}
