package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the uCrop stand-in: a small crop screen. It shows the picked image inside a crop frame
 * that starts on the whole image (with free style, a drag moves the nearest edge); Done writes the
 * image cut to the frame to the output Uri in the chosen format, Cancel returns nothing.
 */
public class UCropActivity extends Activity {

    private Bitmap source;
    private final Rect frame = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            source = null;
        }
        if (source == null) {
            finishWithError(new IOException("Cannot read the image"));
            return;
        }
        frame.set(0, 0, source.getWidth(), source.getHeight());

        FrameView frameView = new FrameView(this, intent.getBooleanExtra(UCrop.EXTRA_FREE_STYLE, false));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> crop());
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        bar.addView(cancel);
        bar.addView(done);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(frameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Cuts the image to the frame and writes it to the output Uri. */
    void crop() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_FORMAT));
        // A file Uri (the app's cache file) is written as a file, as the host opens no descriptor for it
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            // Quality is always 90, which matches uCrop's default, but uCrop lets Options change
            // it and this stub does not.
            cropped.compress(format, 90, out);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        // Only the output Uri is returned, while uCrop's result also carries the cropped image's
        // width, height and offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    /** Draws the image fitted to the view and the frame over it. */
    private class FrameView extends View {

        private final Paint paint = new Paint();
        private final boolean freeStyle;
        private float scale;
        private float left;
        private float top;

        FrameView(Context context, boolean freeStyle) {
            super(context);
            this.freeStyle = freeStyle;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
            left = (getWidth() - source.getWidth() * scale) / 2;
            top = (getHeight() - source.getHeight() * scale) / 2;
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawRect(frame, paint);
            canvas.restore();
        }

        /** Moves the frame edge nearest to the finger, keeping the frame at least one pixel. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without free style this screen ignores every touch, while uCrop still lets the image
            // be moved, zoomed and rotated under a fixed frame.
            if (!freeStyle || scale == 0) {
                return false;
            }
            int x = Math.max(0, Math.min(source.getWidth(), (int) ((event.getX() - left) / scale)));
            int y = Math.max(0, Math.min(source.getHeight(), (int) ((event.getY() - top) / scale)));
            int[] distances = {Math.abs(x - frame.left), Math.abs(y - frame.top),
                    Math.abs(x - frame.right), Math.abs(y - frame.bottom)};
            int nearest = 0;
            for (int i = 1; i < 4; i++) {
                if (distances[i] < distances[nearest]) {
                    nearest = i;
                }
            }
            if (nearest == 0) {
                frame.left = Math.min(x, frame.right - 1);
            } else if (nearest == 1) {
                frame.top = Math.min(y, frame.bottom - 1);
            } else if (nearest == 2) {
                frame.right = Math.max(x, frame.left + 1);
            } else {
                frame.bottom = Math.max(y, frame.top + 1);
            }
            invalidate();
            return true;
        }
    }
}
