package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the uCrop library (not served here): the builder the app calls, which starts the
 * small crop screen {@link UCropActivity} and reads its result.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    static final String EXTRA_FREE_STYLE = "com.yalantis.ucrop.FreeStyleCrop";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        cropIntent.putExtra(EXTRA_FORMAT, options.format.name());
        cropIntent.putExtra(EXTRA_FREE_STYLE, options.freeStyle);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Holds only the compression format and the free-style flag, while uCrop's Options also set
     * quality, aspect ratio, colours and more.
     */
    public static class Options {

        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private boolean freeStyle;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        /** The frame's edges can be dragged. */
        public void setFreeStyleCropEnabled(boolean enabled) {
            freeStyle = enabled;
        }

        /** The stand-in screen has no bottom controls to hide. */
        public void setHideBottomControls(boolean hide) {
        }
    }
}
