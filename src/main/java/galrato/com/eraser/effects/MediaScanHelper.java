/*
 * Wraps MediaScannerConnection.scanFile for a single path. The MIME type is left for the scanner
 * to work out, and no completion callback is used.
 */
package galrato.com.eraser.effects;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to read a file again, so the gallery shows a new file and drops a
 * deleted one.
 */
public class MediaScanHelper {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
