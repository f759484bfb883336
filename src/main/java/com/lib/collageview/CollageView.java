/*
 * Keeps a PhotoViewList of slots and an ItemList of stickers, each with a current index that marks
 * the selection (-1 for none). Layout runs in two stages: onMeasure fits the view to ratio, then
 * layoutPhotos maps each template shape to view pixels whenever the size or the margin changes.
 * onDraw paints back to front: background, photos, selected slot outline, magazine, frame,
 * stickers, selected sticker box. ACTION_DOWN records what lies under the finger in touchedSticker
 * and touchedPhoto. The Gestures callbacks and the ACTION_UP swap read those fields, which stay
 * set until the next down.
 */
package com.lib.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lib.collageview.helpers.ItemList;
import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.listener.CollageViewListener;
import com.lib.collageview.photo.list.PhotoViewList;
import com.lib.collageview.photo.view.PhotoView;
import com.lib.collageview.sticker.BaseSticker;
import com.lib.collageview.sticker.text.TextSticker;

import java.util.ArrayList;
import java.util.List;

import galrato.com.eraser.image.ImageSaveTask;

/**
 * The template collage: photo slots cut by a template's shapes over a background (a colour, a
 * tiled pattern or a photo from the gallery), a frame round the edge, an optional magazine
 * picture, and image and text stickers on top. A tap selects an item and reports it to the
 * CollageViewListener; a drag moves the touched sticker or photo, and a photo dropped on another
 * slot swaps with it.
 */
public class CollageView extends View {

    /**
     * The frame's stroke width in pixels; the frame rectangle is inset by half of it, so the whole
     * stroke lies inside the view.
     */
    private static final float FRAME_WIDTH = 24;
    /**
     * Used both to draw the delete circle and as the hit radius for a tap on it, in pixels.
     */
    private static final float DELETE_RADIUS = 24;
    private final PhotoViewList photoViews = new PhotoViewList();
    private final ItemList<BaseSticker> stickers = new ItemList<>();
    /** Slots dropped by a template with fewer slots, last first, for a bigger template to take back. */
    private final List<PhotoView> removedPhotos = new ArrayList<>();
    private final Paint backgroundPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private CollageViewListener listener;
    private SVGItem svgItem;
    private Bitmap bgGallery;
    private Bitmap originBgGallery;
    private Bitmap magazine;
    /**
     * Width over height; 1 keeps the view square until a ratio is set.
     */
    private float ratio = 1f;
    private float margin;
    private float round;
    private int screenWidth;
    private int typeCollage;
    /**
     * The slot index under the last ACTION_DOWN, or -1 when that touch began on a sticker or
     * outside every slot.
     */
    private int touchedPhoto = -1;
    private BaseSticker touchedSticker;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(FRAME_WIDTH);
        // Transparent until setFrameColor or setFramePattern is called, so a new collage shows no
        // frame.
        framePaint.setColor(Color.TRANSPARENT);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4);
        selectionPaint.setColor(0xFF2196F3);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{16, 8}, 0));
        gestureDetector = new GestureDetector(context, new Gestures());
    }

    public void setScreenSize(int width, int height) {
        // Only the width is kept; updatePhotos divides by it to pick each photo's sample size, so
        // this must be called before photos are loaded.
        screenWidth = width;
    }

    public void setTypeCollage(int type) {
        typeCollage = type;
    }

    public void setCollageViewListener(CollageViewListener listener) {
        this.listener = listener;
    }

    public void setLayoutStyle(SVGItem item) {
        svgItem = item;
    }

    /** One empty slot per shape of the layout; none without a layout. */
    public void initPhotoViews() {
        photoViews.clear();
        // A null layout leaves no slots, and layoutPhotos returns early in that case too.
        for (int i = 0; svgItem != null && i < svgItem.shapes.size(); i++) {
            photoViews.add(new PhotoView());
        }
        layoutPhotos();
    }

    /**
     * Switches to another layout and keeps the photos the way CollageFragment keeps its photo
     * list: surplus empty slots go first (the last ones first), then the last photos, which a
     * later layout with more slots takes back.
     */
    public void setChangedLayout(SVGItem item) {
        svgItem = item;
        int count = item.shapes.size();
        // First pass: walking from the end, drop empty slots until the count fits, keeping filled
        // slots in place. With four slots, slots 1 and 3 empty, and a two-slot layout, 3 goes, 2
        // stays and 1 goes, leaving slots 0 and 2.
        for (int i = photoViews.size() - 1; i >= 0 && photoViews.size() > count; i--) {
            if (photoViews.get(i).getBitmap() == null) {
                photoViews.remove(i);
            }
        }
        while (photoViews.size() > count) {
            // If there are still too many, the last filled slots move to removedPhotos, last
            // first; four filled slots going into two store slot 3 and then slot 2.
            removedPhotos.add(photoViews.remove(photoViews.size() - 1));
        }
        if (photoViews.size() < count) {
            // Removed slots are taken back from the end of removedPhotos, so the example above
            // restores slot 2 and then slot 3 in their old order. New empty slots fill any gap
            // that remains.
            for (int i = removedPhotos.size() - 1; i >= 0 && photoViews.size() < count; i--) {
                photoViews.add(removedPhotos.get(i));
            }
            while (photoViews.size() < count) {
                photoViews.add(new PhotoView());
            }
            // Cleared only when growing, so slots not taken back now are gone for good; growing by
            // one after the example keeps slot 2 and drops slot 3. A same-size switch keeps them.
            removedPhotos.clear();
        }
        // Indexes may now point at other or missing slots, so the selection is cleared.
        photoViews.setCurrentIndex(-1);
        layoutPhotos();
    }

    /** A layout made for the new ratio. */
    public void setLayoutWithRatio(SVGItem item, float ratio) {
        // requestLayout only schedules a new measure, so setChangedLayout lays out at the old
        // size; onSizeChanged lays out again once the new size arrives.
        setCollageViewRatio(ratio);
        setChangedLayout(item);
    }

    /** The current layout stretched to the new ratio. */
    public void setChangedRatioLayout(float ratio) {
        // No slot layout happens here. When the measured size changes, onSizeChanged reruns
        // layoutPhotos, and because x and y scale separately the same shapes stretch.
        setCollageViewRatio(ratio);
    }

    /** Width over height; a save keeps it. */
    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** A picture laid over the photos, as magazine templates have. */
    public void setMagazine(Bitmap magazine) {
        this.magazine = magazine;
        invalidate();
    }

    /** Each slot's polygon scaled to the view and shrunk round its middle by the margin. */
    private void layoutPhotos() {
        // Without a size there is nothing to scale to; onSizeChanged calls this again once the
        // view has one.
        if (getWidth() == 0 || svgItem == null) {
            return;
        }
        for (int i = 0; i < photoViews.size(); i++) {
            // Shapes are flat x, y pairs in the template's own units, svgItem.width by
            // svgItem.height. Slot i takes shape i, so there must be at least as many shapes as
            // slots, which initPhotoViews and setChangedLayout ensure.
            float[] shape = svgItem.shapes.get(i);
            float[] points = new float[shape.length];
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
            for (int j = 0; j < shape.length; j += 2) {
                points[j] = shape[j] * getWidth() / svgItem.width;
                points[j + 1] = shape[j + 1] * getHeight() / svgItem.height;
                left = Math.min(left, points[j]);
                right = Math.max(right, points[j]);
                top = Math.min(top, points[j + 1]);
                bottom = Math.max(bottom, points[j + 1]);
            }
            // Scales each axis about the box centre, so every side moves in by margin. A 300 px
            // wide slot with margin 10 gets sx = 280 / 300, and its left edge moves 10 px right. A
            // margin over half the side clamps to 0, and the slot collapses to its centre line.
            float sx = Math.max(0, right - left - 2 * margin) / (right - left);
            float sy = Math.max(0, bottom - top - 2 * margin) / (bottom - top);
            for (int j = 0; j < points.length; j += 2) {
                points[j] = (left + right) / 2 + (points[j] - (left + right) / 2) * sx;
                points[j + 1] = (top + bottom) / 2 + (points[j + 1] - (top + bottom) / 2) * sy;
            }
            photoViews.get(i).setPoints(points);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = fitRatio(widthMeasureSpec, heightMeasureSpec, ratio);
        setMeasuredDimension(size[0], size[1]);
    }

    /** The largest width and height of the given ratio that the parent's measure specs allow. */
    public static int[] fitRatio(int widthMeasureSpec, int heightMeasureSpec, float ratio) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the largest size of the ratio that fits inside the spec sizes; only the sizes are
        // read, not the modes. At ratio 1, 1080 x 1500 gives 1080 x 1080; at ratio 1.5, 1080 x 400
        // gives 600 x 400.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        return new int[]{width, height};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPhotos();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgGallery != null) {
            // A gallery background is stretched over the whole view and hides the colour or
            // pattern.
            canvas.drawBitmap(bgGallery, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
        for (PhotoView photoView : photoViews) {
            photoView.draw(canvas, round);
        }
        // The dashed outline is drawn after all photos, so no neighbouring photo can cover it.
        if (photoViews.getCurrentIndex() >= 0) {
            canvas.drawPath(photoViews.get(photoViews.getCurrentIndex()).getPath(), selectionPaint);
        }
        // The magazine picture lies over the photos but under the frame and the stickers.
        if (magazine != null) {
            canvas.drawBitmap(magazine, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawRect(FRAME_WIDTH / 2, FRAME_WIDTH / 2, getWidth() - FRAME_WIDTH / 2,
                getHeight() - FRAME_WIDTH / 2, framePaint);
        for (BaseSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        BaseSticker current = getCurrentSticker();
        if (current != null) {
            float[] box = stickerBox(current);
            // Draws four sides, each from one corner to the next, with % 8 closing the last side
            // back to the first corner.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(box[i], box[i + 1], box[(i + 2) % 8], box[(i + 3) % 8], selectionPaint);
            }
            canvas.drawCircle(box[0], box[1], DELETE_RADIUS, selectionPaint);
        }
    }

    /** The corners of the sticker's box in view pixels, the delete corner first. */
    private float[] stickerBox(BaseSticker sticker) {
        // Corners are taken about the origin, so the sticker's matrix must place its centre there,
        // as addSticker's translate does. box[0], box[1] is the mapped (-w, -h) corner.
        float w = sticker.getWidth() / 2, h = sticker.getHeight() / 2;
        float[] box = {-w, -h, w, -h, w, h, -w, h};
        sticker.getMatrix().mapPoints(box);
        return box;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedSticker = null;
            // Searches from the end because later stickers are drawn on top, and stops at the
            // first hit.
            for (int i = stickers.size() - 1; i >= 0 && touchedSticker == null; i--) {
                touchedSticker = stickers.get(i).contains(event.getX(), event.getY()) ? stickers.get(i) : null;
            }
            // A sticker hit takes the touch; the slot is looked up only when no sticker was hit.
            touchedPhoto = touchedSticker == null ? photoAt(event.getX(), event.getY()) : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && touchedPhoto >= 0) {
            int target = photoAt(event.getX(), event.getY());
            // A filled slot released over another slot swaps with it; if the target is empty, this
            // moves the photo there.
            if (target >= 0 && target != touchedPhoto && photoViews.get(touchedPhoto).getBitmap() != null) {
                swap(touchedPhoto, target);
            }
        }
        // Every event also reaches the gesture detector, after the swap check. Returning true
        // keeps the rest of the gesture coming to this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private int photoAt(float x, float y) {
        for (int i = 0; i < photoViews.size(); i++) {
            if (photoViews.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void swap(int index1, int index2) {
        // Only the bitmaps trade places; the PhotoView objects stay at their indexes.
        Bitmap bitmap = photoViews.get(index1).getBitmap();
        photoViews.get(index1).setBitmap(photoViews.get(index2).getBitmap());
        photoViews.get(index2).setBitmap(bitmap);
        photoViews.setCurrentIndex(-1);
        invalidate();
        // The listener gets both indexes so it can swap its own record of the photos.
        listener.swapPhotos(index1, index2);
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // dx and dy run from the new point back to the last one, so they are negated to follow
            // the finger.
            if (touchedSticker != null) {
                touchedSticker.moveBy(-dx, -dy);
            } else if (touchedPhoto >= 0 && touchedPhoto == photoAt(e2.getX(), e2.getY())) {
                photoViews.get(touchedPhoto).transform(-dx, -dy, 1, 1, 0);
                invalidate();
            }
            return true;
        }

        /**
         * Selects what was tapped: the selected sticker's delete corner removes it, a sticker
         * reports 258 (image) or 274 (text), a filled slot 290 and its index, an empty slot 306,
         * the rest -1.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This runs after ACTION_UP once no second tap came. It relies on touchedSticker and
            // touchedPhoto still holding the values from the down.
            BaseSticker current = getCurrentSticker();
            if (current != null) {
                float[] box = stickerBox(current);
                // The delete test uses the sticker selected before this tap and comes first, so a
                // tap on the circle deletes even where another item lies under it.
                if (Math.hypot(e.getX() - box[0], e.getY() - box[1]) <= DELETE_RADIUS) {
                    stickers.remove(current);
                    clearSelection();
                    listener.onMenuRequested();
                    return true;
                }
            }
            // Clears both lists' selections, so only the item chosen below is marked.
            clearSelection();
            if (touchedSticker != null) {
                stickers.setCurrentIndex(stickers.indexOf(touchedSticker));
                listener.onFocusedView(touchedSticker instanceof TextSticker ? 274 : 258);
            } else if (touchedPhoto >= 0) {
                photoViews.setCurrentIndex(touchedPhoto);
                // An empty slot is selected but opens no editor.
                if (photoViews.get(touchedPhoto).getBitmap() == null) {
                    listener.onFocusedView(306);
                } else {
                    listener.onFocusedView(290);
                    listener.onPhotoEditorOpened(touchedPhoto);
                }
            } else {
                listener.onFocusedView(-1);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only text stickers react; the listener gets the sticker's index to edit its text.
            if (touchedSticker instanceof TextSticker) {
                stickers.setCurrentIndex(stickers.indexOf(touchedSticker));
                listener.onInputTextSticker(stickers.getCurrentIndex());
            }
            return true;
        }
    }

    public BaseSticker getCurrentSticker() {
        int index = stickers.getCurrentIndex();
        return index < 0 ? null : stickers.get(index);
    }

    public ItemList<BaseSticker> getStickerViewList() {
        return stickers;
    }

    public PhotoViewList getPhotoViewList() {
        return photoViews;
    }

    /** Adds the sticker in the middle of the view and selects it. */
    public void addSticker(BaseSticker sticker) {
        // setTranslate replaces the whole matrix, so any earlier move or scale of this sticker is
        // dropped.
        sticker.getMatrix().setTranslate(getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        clearSelection();
        stickers.setCurrentIndex(stickers.size() - 1);
        invalidate();
    }

    public void clearSelection() {
        photoViews.setCurrentIndex(-1);
        stickers.setCurrentIndex(-1);
    }

    public void release() {
        // Drops the references only; nothing is recycled here.
        photoViews.clear();
        removedPhotos.clear();
        stickers.clear();
        bgGallery = null;
        originBgGallery = null;
        magazine = null;
    }

    /**
     * Draws the collage, without selection marks, into a bitmap of the view's ratio that fits
     * maxWidth x maxHeight, and saves it; the listener gets the file or the failure.
     */
    public void saveCollage(int maxWidth, int maxHeight) {
        // Selection marks are drawn only for a current index of 0 or more, so clearing first keeps
        // them out of the saved image.
        clearSelection();
        // One scale for both axes keeps the view's ratio. A 1000 x 800 view with a 2000 x 2000
        // limit gives min(2, 2.5) = 2 and a 2000 x 1600 bitmap.
        float scale = Math.min(maxWidth / (float) getWidth(), maxHeight / (float) getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(getWidth() * scale),
                Math.round(getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // draw runs the view's whole drawing, onDraw included, in view pixels that the canvas
        // scale enlarges.
        draw(canvas);
        // The save reports through these callbacks: the saved path goes to openSaveActivity, and a
        // failure goes to onSaveFailed.
        new ImageSaveTask(getContext(), bitmap, new ImageSaveTask.SaveListener() {
            @Override
            public void onSaved(String path) {
                listener.openSaveActivity(path);
            }

            @Override
            public void onSaveFailed() {
                listener.onSaveFailed();
            }
        }).execute();
    }

    /**
     * Loads the photo files into the slots at the given indexes, each decoded to about the screen
     * width; a null path empties its slot.
     */
    public void updatePhotos(ArrayList<Integer> indexes, ArrayList<String> paths) {
        // indexes and paths are parallel lists: paths.get(i) belongs to the slot at
        // indexes.get(i).
        for (int i = 0; i < indexes.size(); i++) {
            PhotoView photoView = photoViews.get(indexes.get(i));
            // The edited flag is reset for every listed slot, emptied ones included.
            photoView.setEdited(false);
            if (paths.get(i) == null) {
                photoView.clearBitmap();
                continue;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(paths.get(i), options);
                options.inJustDecodeBounds = false;
                // The sample size is the photo width over the screen width, at least 1. A 4000 px
                // photo on a 1080 px screen gives 3, which BitmapFactory rounds down to the power
                // of two 2, so the photo decodes 2000 px wide.
                options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, screenWidth));
                photoView.setBitmap(BitmapFactory.decodeFile(paths.get(i), options));
            } catch (OutOfMemoryError e) {
                listener.onOutOfMemory(indexes.get(i));
            }
        }
        invalidate();
    }

    private void transformPhoto(float dx, float dy, float scaleX, float scaleY, float degrees) {
        int index = photoViews.getCurrentIndex();
        // Acts only on the selected slot; with no slot selected, nothing changes.
        if (index >= 0) {
            photoViews.get(index).transform(dx, dy, scaleX, scaleY, degrees);
            invalidate();
        }
    }

    /** The selected photo moved by (dx, dy) pixels inside its slot. */
    public void movePhoto(float dx, float dy) {
        transformPhoto(dx, dy, 1, 1, 0);
    }

    public void moveUpPhoto() {
        movePhoto(0, -20);
    }

    public void zoomPhoto(float factor) {
        transformPhoto(0, 0, factor, factor, 0);
    }

    public void rotatePhoto90() {
        transformPhoto(0, 0, 1, 1, 90);
    }

    public void mirrorPhoto() {
        // A horizontal scale of -1 flips the photo left to right.
        transformPhoto(0, 0, -1, 1, 0);
    }

    public void setBackgroundPattern(Bitmap pattern) {
        bgGallery = null;
        // With a shader set, the paint takes its colours from the tiled pattern;
        // setBackgroundColor removes the shader again.
        backgroundPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides View's method, so the colour is painted by onDraw through backgroundPaint
        // rather than set as the view's background.
        bgGallery = null;
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(color);
    }

    /**
     * Returns the paint colour even while a pattern or gallery picture is shown.
     */
    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setFrameColor(int color) {
        framePaint.setShader(null);
        framePaint.setColor(color);
    }

    public void setFramePattern(Bitmap pattern) {
        // Opaque black keeps the paint's alpha from hiding the shader; the starting transparent
        // colour would make the pattern invisible.
        framePaint.setColor(Color.BLACK);
        framePaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /**
     * Reads black while a pattern is set, since setFramePattern sets that colour.
     */
    public int getFrameBorderColor() {
        return framePaint.getColor();
    }

    /** Corner round of the slots, from the round slider's value of 0..max. */
    public void setBorderStyle(int value, int min, int max) {
        // The round is twice the slider value in dp; value 5 on a density 3 screen gives 30 px.
        round = value * 2 * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * Gap round each slot. The margin slider sends max - progress, so the gap grows with its
     * progress.
     */
    public void setCollageStyle(int value, int min, int max) {
        // (max - value) recovers the slider's progress, read as dp. With max 20 and value 15,
        // progress is 5, and at density 2 that gives 10 px of margin; the slots are then laid out
        // again.
        margin = (max - value) * getResources().getDisplayMetrics().density;
        layoutPhotos();
        invalidate();
    }

    public void setBgGallery(Bitmap bitmap) {
        // Stretched over the whole view in onDraw; a later colour or pattern clears it.
        bgGallery = bitmap;
        invalidate();
    }

    public Bitmap getOriginBgGalleryBmp() {
        return originBgGallery;
    }

    public void setOriginBgGalleryBmp(Bitmap bitmap) {
        // Only stored and returned here; release clears it.
        originBgGallery = bitmap;
    }
}
