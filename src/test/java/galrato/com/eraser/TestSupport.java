/*
 * Helpers shared by the Robolectric tests of the editing screens. A test calls device first, which
 * sets permissions, GL ES, a MediaStore provider and the save folder, and also resets static state
 * tied to the previous test's external storage. It then writes photos with photo, registers them
 * through MediaStoreProvider.addPhoto and starts FunctionActivity with function. After that it
 * answers the gallery request with pick and waits on background work with settle. field reads
 * private state the views compute, and clickDialog drives the newest alert dialog.
 */
package galrato.com.eraser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.lib_gallery.GalleryActivity;
import galrato.com.lib_gallery.model.PhotoModel;

/**
 * What the tests need from the host: a device set up as the app expects (storage granted, GL ES 2,
 * a MediaStore), photos on external storage, FunctionActivity started as the home screen starts
 * it, and the gallery's answer.
 */
public final class TestSupport {

    /**
     * The private constructor means the class has only static members.
     */
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 300 rounds of an idle followed by a 20 ms sleep, about 6 s, so both
        // main-thread posts and background threads make progress.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // The final idle delivers anything posted during the last sleep before the condition is
        // checked once more.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the square screen's photo load, so that it runs on into no later test. */
    public static void squareLoaded(Activity activity) throws InterruptedException {
        ViewGroup container = activity.findViewById(R.id.container_square);
        // A first child in container_square is taken as the sign that the photo load has finished.
        settle(() -> container.getChildCount() > 0);
    }

    /** Storage granted, GL ES 2 (GPUImage's views ask for it), a MediaStore, a save folder. */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16, so 0x20000 means 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // The authority "media" is the one the MediaStore URIs use, so the app's content resolver
        // reaches this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // saveDirectory is static on MainActivity and is pointed inside this test's external
        // storage, which changes from test to test.
        MainActivity.saveDirectory = new File(Environment.getExternalStorageDirectory(), "Pictures/Eraser").getPath();
        new File(MainActivity.saveDirectory).mkdirs();
        // FileProvider keeps its roots for the process; each test has a new external storage.
        try {
            // Emptying the cache makes FileProvider rebuild its roots from the current directories
            // on next use; any reflective failure stops the test as an AssertionError.
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A PNG of one colour on external storage. */
    public static String photo(String name, int width, int height, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with color.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** FunctionActivity as a home button starts it, with "0x00" set to mode. */
    public static ActivityController<FunctionActivity> function(int mode) {
        Intent intent = new Intent(app(), FunctionActivity.class).putExtra("0x00", mode);
        // setup creates and resumes the activity, and the idle below runs what onCreate posted.
        ActivityController<FunctionActivity> controller =
                Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Answers the gallery request the activity made with the given photos picked. */
    public static void pick(Activity activity, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // This drops the matching entry from the plain started-activity list, so later reads there
        // see only what comes after the gallery request.
        shadowOf(activity).getNextStartedActivity();
        // The request is matched by class name, and any other activity fails the test with its
        // intent in the message.
        if (!GalleryActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            throw new AssertionError("no gallery request: " + request.intent);
        }
        ArrayList<PhotoModel> picked = new ArrayList<>();
        for (String path : paths) {
            picked.add(new PhotoModel(path));
        }
        // The picks go back as a parcelable list under EXTRA_CHANGED_PHOTOS with RESULT_OK.
        Intent data = new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS, picked);
        // receiveResult finds the recorded request and calls onActivityResult with its request
        // code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A private field of the code under test (declared by its class or a superclass), for what it computes but only draws. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // The search starts at the owner's runtime class, so a subclass field hides a superclass
        // field of the same name.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // When the class without a superclass is reached, the last NoSuchFieldException is
                // rethrown.
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Clicks a button of the alert dialog shown last. */
    public static void clickDialog(int which) {
        // Idling before the click makes a posted dialog exist, and idling after it lets the click
        // message run.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * These let tests name dialog buttons without importing DialogInterface.
     */
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /**
     * The device's MediaStore, for the images the app records and the gallery lists: one SQLite
     * table with the columns the app reads and writes.
     */
    public static class MediaStoreProvider extends ContentProvider {

        /**
         * The database is in memory (create(null)), so its rows last only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _size INTEGER,"
                    + " date_added INTEGER, description TEXT, mime_type TEXT, _data TEXT)");
            return true;
        }

        /** Adds a photo row, as the device's camera or gallery would. */
        public static void addPhoto(String path, long dateAdded) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("date_added", dateAdded);
            // This goes through the content resolver, so device must have registered the provider
            // first.
            app().getContentResolver().insert(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every query reads the images table, with no grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri comes back with the new row id appended; db.insert gives -1 when the insert
            // fails.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The return value is the number of rows removed.
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The return value is the number of rows changed.
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, whatever its row holds.
            return "image/png";
        }
    }
}
