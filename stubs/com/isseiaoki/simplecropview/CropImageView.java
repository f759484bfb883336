/*
 * Unlike SimpleCropView, where the user also resizes the frame by its handles, this view only
 * moves a frame of fixed size. It keeps the frame in picture pixels and resets it to the largest
 * centred frame of the mode's ratio whenever the bitmap, the mode or the ratio changes.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Stand-in for SimpleCropView's CropImageView (the library is not served). It shows the picture
 * fitted in the view with a crop frame of the chosen ratio, centred and as large as fits; a drag
 * moves the frame. getCroppedBitmap cuts the frame out of the picture (a circle frame leaves the
 * corners transparent).
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        FIT_IMAGE, FREE, CUSTOM, CIRCLE
    }

    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
    }

    public enum RotateDegrees {
        ROTATE_90D
    }

    private Bitmap bitmap;
    /** The crop frame in picture pixels. */
    private final RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    private int ratioX = 1, ratioY = 1;
    private ShowMode handleShowMode = ShowMode.NOT_SHOW;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        setCropMode(CropMode.CUSTOM);
    }

    /** SHOW_ALWAYS draws the frame's corner handles. */
    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    /**
     * The degrees argument is ignored here: the picture is always turned 90 degrees clockwise into
     * a new bitmap, and the frame is reset. SimpleCropView turns the picture by the degrees it is
     * given.
     */
    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public Bitmap getCroppedBitmap() {
        return bitmap == null ? null : cut(bitmap);
    }

    /** The largest frame of the mode's ratio that fits the picture, centred. */
    private void resetFrame() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // FREE and FIT_IMAGE both start with the picture's own ratio, so the frame covers the
        // whole picture. Because the frame cannot be resized here, a FREE crop returns the picture
        // uncut, whereas in SimpleCropView FREE lets the user resize the frame to any ratio.
        float rx = w, ry = h;
        if (cropMode == CropMode.CIRCLE) {
            rx = ry = 1;
        } else if (cropMode == CropMode.CUSTOM) {
            rx = ratioX;
            ry = ratioY;
        }
        float fw = w, fh = w * ry / rx;
        if (fh > h) {
            fh = h;
            fw = h * rx / ry;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    /** Cuts the frame out of source, which may be the shown picture at another size. */
    private Bitmap cut(Bitmap source) {
        float s = (float) source.getWidth() / bitmap.getWidth();
        Rect r = new Rect(Math.round(frame.left * s), Math.round(frame.top * s),
                Math.round(frame.right * s), Math.round(frame.bottom * s));
        r.intersect(0, 0, source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height())
                .copy(Bitmap.Config.ARGB_8888, true);
        if (cropMode == CropMode.CIRCLE) {
            int w = out.getWidth(), h = out.getHeight();
            int[] px = new int[w * h];
            out.getPixels(px, 0, w, 0, 0, w, h);
            float radius = Math.min(w, h) / 2f;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float dx = x + 0.5f - w / 2f, dy = y + 0.5f - h / 2f;
                    if (dx * dx + dy * dy > radius * radius) px[y * w + x] = Color.TRANSPARENT;
                }
            }
            out.setPixels(px, 0, w, 0, 0, w, h);
        }
        return out;
    }

    /** Dims the picture outside the frame and outlines the frame. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) {
            outside.addOval(shown, Path.Direction.CW);
        } else {
            outside.addRect(shown, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            for (float x : new float[]{shown.left, shown.right}) {
                for (float y : new float[]{shown.top, shown.bottom}) {
                    canvas.drawCircle(x, y, 12, paint);
                }
            }
        }
    }

    /** A drag moves the frame, kept inside the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && bitmap != null) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            float dx = (event.getX() - lastX) / values[Matrix.MSCALE_X];
            float dy = (event.getY() - lastY) / values[Matrix.MSCALE_Y];
            dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Cuts the frame out of the full-size picture at source. */
    public CropRequest crop(Uri source) {
        return new CropRequest(source);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    /** Decodes the picture at source and shows it. */
    public LoadRequest load(Uri source) {
        return new LoadRequest(source);
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public class CropRequest {
        private final Uri source;

        CropRequest(Uri source) {
            this.source = source;
        }

        public Single<Bitmap> executeAsSingle() {
            return Single.fromCallable(() -> cut(decode(source)));
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the image to the Uri and hands it on. */
        public Single<Uri> executeAsSingle(Uri destination) {
            return Single.fromCallable(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(destination)) {
                    image.compress(format, 100, out);
                }
                return destination;
            });
        }
    }

    public class LoadRequest {
        private final Uri source;
        private RectF initialFrame;

        LoadRequest(Uri source) {
            this.source = source;
        }

        /** The picture shows once decoded, so no thumbnail comes first. */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            return this;
        }

        /** The frame to restore, in picture pixels; null keeps the mode's. */
        public LoadRequest initialFrameRect(RectF frameRect) {
            initialFrame = frameRect;
            return this;
        }

        /** Decodes off the caller's thread and shows it on the view's. */
        public Completable executeAsCompletable() {
            return Completable.fromAction(() -> {
                Bitmap decoded = decode(source);
                // The frame is restored after setImageBitmap has run, because setImageBitmap
                // resets the frame and would otherwise overwrite the restored one.
                post(() -> {
                    setImageBitmap(decoded);
                    if (initialFrame != null) {
                        frame.set(initialFrame);
                    }
                });
            });
        }
    }
}
