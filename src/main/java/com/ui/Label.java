/*
 * Keeps two strings: text, the template holding {name} arguments, and shown, what is actually
 * drawn after refresh fills the arguments or a tween rewrites the number. Every change to shown or
 * to the font size calls measure. measure lays the text out at the font size and sets the node's
 * size from that layout. drawOverlay lays the text out again into the cache each frame, with the
 * node's colour and alpha. measure does nothing until a font is set, so the constructor sets the
 * font before the text.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A text in a bitmap font, sized to the text. The text may hold arguments, "{name}", that
 * setTextArg fills and refresh shows. Its tween value is the number it shows, so easeTo counts it
 * up.
 */
public class Label extends BaseGame {
    private String fontName;
    private BitmapFont font;
    private BitmapFontCache cache;
    private float fontSize;
    String text = "";
    String shown = "";
    private float number;
    private final ObjectMap<String, Object> args = new ObjectMap<>();
    private final GlyphLayout glyphs = new GlyphLayout();
    private final Color color = new Color();

    public Label(String fontPath, String text) {
        setFont(fontPath);
        setText(text);
    }

    /** Takes a font name, or a FontConfig key "name|size|index" whose size becomes the font size. */
    public void setFont(String fontKey) {
        String[] parts = fontKey.split("\\|");
        fontName = parts[0];
        font = app.assets.font(fontName);
        cache = new BitmapFontCache(font, true);
        // With a size part the font is scaled to that size; without one, fontSize is the font's
        // own line height, so the scale stays 1.
        fontSize = parts.length > 1 ? Integer.parseInt(parts[1]) : font.getLineHeight();
        measure();
    }

    /** Sets the height of a line. */
    public void setFontSize(int size) {
        fontSize = size;
        measure();
    }

    public void setLayer(int layer) {
        setZOrder(layer);
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
        refresh();
    }

    public void setTextArg(String name, Object value) {
        args.put(name, value);
    }

    /** Shows the text with its arguments filled in. */
    public void refresh() {
        String display = text;
        // Each "{key}" is replaced by the text of its value, so a template "Score {n}" with n = 5
        // shows "Score 5".
        for (ObjectMap.Entry<String, Object> arg : args)
            display = display.replace("{" + arg.key + "}", String.valueOf(arg.value));
        setDisplayText(display);
    }

    /** Shows the text as it is. */
    public void setDisplayText(String text) {
        shown = text;
        try {
            // Only a whole-number text gives a tween value: "300" gives 300, while "Score 5" gives
            // 0, so a count-up from such a text starts at 0.
            number = Long.parseLong(text);
        } catch (NumberFormatException e) {
            number = 0;
        }
        measure();
    }

    @Override
    public float getTweenValue() {
        return number;
    }

    @Override
    public void setTweenValue(float value) {
        number = value;
        // The value is cut toward zero, so 12.7 shows "12".
        shown = String.valueOf((long) value);
        measure();
    }

    private float scale() {
        // A font with a line height of 32 drawn at a size of 24 gets a scale of 0.75.
        return fontSize / font.getLineHeight();
    }

    private void measure() {
        if (font == null)
            return;
        // The asset manager returns one font object per file, shared by every label using that
        // name, so the scale is set only for this layout and put back to 1 straight after.
        font.getData().setScale(scale());
        glyphs.setText(font, shown);
        font.getData().setScale(1);
        // The height is one line per glyph run and never less than one line, so empty text is
        // still a line high; two lines at size 24 give a height of 48.
        setSize(glyphs.width, fontSize * Math.max(1, glyphs.runs.size));
    }

    @Override
    public void drawOverlay(Canvas2 canvas) {
        font.getData().setScale(scale());
        cache.clear();
        // The colour comes from the node's 0xRRGGBB bits and the alpha from worldAlpha.
        Color.rgb888ToColor(color, colorBits);
        color.a = worldAlpha();
        cache.setColor(color);
        // The cache is rebuilt every frame at the current scale, with glyph positions rounded to
        // whole pixels as the cache was built to do.
        cache.addText(shown, 0, 0);
        font.getData().setScale(1);
        canvas.drawText(cache, this);
    }
}
