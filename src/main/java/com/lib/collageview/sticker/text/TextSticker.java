/*
 * Lays out multi-line text in a padded box centred on the origin, so BaseSticker's matrix places
 * it and hit tests use the same width and height. Size and padding are stored as slider values and
 * turned into pixels with the display density. Every setter that changes the look redraws the
 * collage view. Text and background each take either a colour or a repeating bitmap shader, and
 * setting a colour clears the shader.
 */
package com.lib.collageview.sticker.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.lib.collageview.CollageView;
import com.lib.collageview.sticker.BaseSticker;

/**
 * A text sticker: lines of text, in a colour or a tiled texture, on a background box of a
 * colour or a tiled pattern. Its size and padding are kept as the text
 * editor's slider values (size 14..84, padding 0..100), in dp.
 */
public class TextSticker extends BaseSticker {

    /**
     * In slider units; the constructor applies it, so new stickers start with 40 dp text.
     */
    public static final int DEFAULT_TEXT_SIZE = 40;
    /** Alignment modes, as the text editor's align buttons send them. */
    public static final int MODE_LEFT = 17;
    public static final int MODE_CENTER = 18;
    public static final int MODE_RIGHT = 19;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final float density;
    private String text = "";
    private int sizeProgress;
    private int paddingProgress;
    private int mode = MODE_CENTER;
    private Bitmap texture;

    public TextSticker(CollageView collageView) {
        super(collageView);
        density = collageView.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        backgroundPaint.setColor(Color.TRANSPARENT);
        setTextSize(DEFAULT_TEXT_SIZE);
    }

    private String[] lines() {
        // split drops trailing empty strings, so a trailing newline adds no line, yet empty text
        // still gives one empty line.
        return text.split("\n");
    }

    private float padding() {
        // Half the slider value in dp: slider 40 at density 2 gives 40 px on each side.
        return paddingProgress * density / 2;
    }

    @Override
    public float getWidth() {
        float width = 0;
        for (String line : lines()) {
            width = Math.max(width, textPaint.measureText(line));
        }
        return width + 2 * padding();
    }

    @Override
    public float getHeight() {
        // One font spacing per line: three lines at spacing 50 with padding 10 give 170 px.
        return lines().length * textPaint.getFontSpacing() + 2 * padding();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawRect(-w / 2, -h / 2, w / 2, h / 2, backgroundPaint);
        // First baseline: the box top plus padding, lowered by the ascent, which Paint reports as
        // a negative number.
        float y = -h / 2 + padding() - textPaint.ascent();
        for (String line : lines()) {
            // Room left in this line's row; left alignment uses none of it, centre uses half, and
            // right or any other mode value uses all of it.
            float free = w - 2 * padding() - textPaint.measureText(line);
            float x = -w / 2 + padding() + (mode == MODE_LEFT ? 0 : mode == MODE_CENTER ? free / 2 : free);
            canvas.drawText(line, x, y, textPaint);
            y += textPaint.getFontSpacing();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        collageView.invalidate();
    }

    public int getSizeProgress() {
        return sizeProgress;
    }

    public void setTextSize(int size) {
        sizeProgress = size;
        textPaint.setTextSize(size * density);
        collageView.invalidate();
    }

    public int getPaddingProgress() {
        return paddingProgress;
    }

    public void setPaddingProgress(int padding) {
        paddingProgress = padding;
        collageView.invalidate();
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /** MODE_LEFT, MODE_CENTER or MODE_RIGHT. */
    public void setMode(int mode) {
        this.mode = mode;
        collageView.invalidate();
    }

    /** A plain colour; it replaces a texture. */
    public void setColor(int color) {
        textPaint.setShader(null);
        textPaint.setColor(color);
        collageView.invalidate();
    }

    /** A plain background colour; it replaces a background pattern. */
    public void setBackgroundColor(int color) {
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(color);
        collageView.invalidate();
    }

    public void setTextAlpha(int alpha) {
        // Sets alpha on the text paint only, beneath the sticker's layer opacity; a later setColor
        // replaces it with the colour's own alpha.
        textPaint.setAlpha(alpha);
        collageView.invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        collageView.invalidate();
    }

    /** Fills the background box with the pattern, tiled. */
    public void setBackgroundPattern(Bitmap pattern) {
        // Opaque black, so the paint's alpha leaves the pattern unfaded.
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        collageView.invalidate();
    }

    public void setTextureBitmap(Bitmap texture) {
        // Only stored; applyTexture reads it, so this call must come first.
        this.texture = texture;
    }

    /** Fills the letters with the texture, tiled. */
    public void applyTexture() {
        textPaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        collageView.invalidate();
    }
}
