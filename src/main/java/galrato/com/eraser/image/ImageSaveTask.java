/*
 * Runs through execute() from the main thread. doInBackground does the file and MediaStore work
 * off that thread, and its result (a path or null) decides which SaveListener method onPostExecute
 * calls. The bitmap is only read, never recycled.
 */
package galrato.com.eraser.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import galrato.com.eraser.MainActivity;

/**
 * Saves an edited picture: writes the bitmap as a PNG file (PNG keeps erased areas transparent)
 * into MainActivity.saveDirectory, records it in MediaStore with the tag the studio lists, then
 * tells the listener the file's path, or that saving failed.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, String> {

    public interface SaveListener {
        void onSaved(String path);

        void onSaveFailed();
    }

    private final Context context;
    private final Bitmap bitmap;
    private final SaveListener listener;

    public ImageSaveTask(Context context, Bitmap bitmap, SaveListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    /** Returns the saved file's path, or null when it could not be written. */
    @Override
    protected String doInBackground(Void... voids) {
        File dir = new File(MainActivity.saveDirectory);
        // The result of mkdirs is not checked. If the folder cannot be created, FileOutputStream
        // throws and the task reports failure.
        dir.mkdirs();
        // Names the file after the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; a false from compress counts as
            // failure.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Reached only after a full write, so MediaStore never records a failed file.
        ShareHelper.insertImageToMediaStore(context.getContentResolver(), context, file.getPath());
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        // null is the single failure signal, from either compress or an IOException.
        if (path == null) {
            listener.onSaveFailed();
        } else {
            listener.onSaved(path);
        }
    }
}
