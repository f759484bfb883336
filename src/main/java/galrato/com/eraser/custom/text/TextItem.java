/*
 * Renders its own bitmap. Every setter stores a value and calls redraw. redraw sizes a new ARGB
 * bitmap from the measured text plus padding and stroke, paints the background, outline and fill,
 * and passes the result to replaceBitmap so the item stays centred where it was. Colour, alpha,
 * shader, typeface and spacing live in the shared TextPaint. Size, padding, stroke colour and
 * background colour live in fields and are applied at each redraw.
 */
package galrato.com.eraser.custom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A line of text on a CollageView. Its bitmap is the text drawn with its paint (colour or pattern
 * shader, typeface, alpha, letter spacing) over its background colour, with an optional stroke,
 * and is redrawn on every change. Size is in sp (the size bar's 14..64) and padding in dp.
 */
public class TextItem extends CollageItem {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";
    private float textSize = 40f;
    private float paddingText = 0f;
    private int strokeColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;

    public TextItem(CollageView view) {
        super(view);
        density = view.getResources().getDisplayMetrics().density;
        // Builds a first bitmap for the empty text, so the item has a bitmap before CollageView
        // draws or measures it.
        redraw();
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        redraw();
    }

    /** Keeps the alpha set by setTextAlpha. */
    public void setTextColor(int color) {
        // Paint.setColor also takes its alpha from the colour, so the earlier alpha is saved and
        // then restored.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        redraw();
    }

    /** A shader (a tiled pattern) fills the letters instead of the colour; null clears it. */
    public void setShader(Shader shader) {
        paint.setShader(shader);
        redraw();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        redraw();
    }

    public void setTextBackgroundColor(int color) {
        backgroundColor = color;
        redraw();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        redraw();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
        redraw();
    }

    public float getPaddingText() {
        return paddingText;
    }

    public void setPaddingText(float padding) {
        paddingText = padding;
        redraw();
    }

    public void setTextAlpha(int alpha) {
        paint.setAlpha(alpha);
        redraw();
    }

    /** Letter spacing in hundredths of an em. */
    public void setTextSpacing(int spacing) {
        paint.setLetterSpacing(spacing / 100f);
        redraw();
    }

    public Paint getPaint() {
        return paint;
    }

    private void redraw() {
        // Converts the stored size with the screen density: 40 at density 2 gives 80 pixels.
        paint.setTextSize(textSize * density);
        // A fully transparent stroke colour turns the outline off. Otherwise the stroke's
        // half-width is one fifteenth of the pixel size, for example 80 / 15 ≈ 5.3.
        float stroke = Color.alpha(strokeColor) == 0 ? 0 : paint.getTextSize() / 15;
        // The outline reaches stroke pixels beyond the glyphs, so the inset adds that to the
        // padding and the outline is not clipped at the bitmap edge.
        float inset = paddingText * density + stroke;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text) + 2 * inset);
        // Spans from ascent to descent (ascent is negative), so the height does not depend on
        // which letters the text holds.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * inset);
        // At least 1 x 1, because createBitmap rejects a zero size, as with empty text and no
        // padding.
        Bitmap textBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawColor(backgroundColor);
        // Places the baseline so the top of the ascent starts at the inset.
        float y = inset - metrics.ascent;
        if (stroke > 0) {
            Paint strokePaint = new Paint(paint);
            // The copy keeps the size, typeface and spacing so the outline matches the fill.
            // Dropping the shader makes the outline use strokeColor instead of the pattern.
            strokePaint.setShader(null);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2 * stroke);
            strokePaint.setColor(strokeColor);
            // Drawn before the fill, so the fill covers the inner half of the doubled-width
            // outline.
            canvas.drawText(text, inset, y, strokePaint);
        }
        canvas.drawText(text, inset, y, paint);
        // Creates a new bitmap on every change. Because replaceBitmap keeps the centre, growing
        // text spreads evenly on both sides.
        replaceBitmap(textBitmap);
    }
}
