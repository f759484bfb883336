/*
 * Static helpers that build and launch Android intents to share, view, rate, open social pages and
 * send feedback, plus MediaStore bookkeeping for images the eraser saves. Saved images are tagged
 * with a fixed description when inserted, and loadBackgroundImages queries by that tag to rebuild
 * the shared static galleryImages list, newest first, marking the first image of each day.
 * File-based methods turn a File into a Uri through getUriForFile, which picks a file Uri or a
 * FileProvider content Uri by API level. galleryImages is static state that is replaced on each
 * load and read by other callers.
 */
package galrato.com.eraser.image;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lib.collageview.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galrato.android.eraser.R;
import galrato.com.eraser.model.ImageItem;

public class ShareHelper {
    public static boolean sharingEnabled;
    /**
     * Replaced on every loadBackgroundImages call; holds a single null entry when the query
     * returns no cursor, so readers must allow null items.
     */
    public static ArrayList<ImageItem> galleryImages;

    /**
     * With isMoreEnable the chooser is titled share_via; otherwise createSetAsChooser wraps the
     * same intent under the setas title. Both paths add CLEAR_TOP and SINGLE_TOP to the chooser
     * before starting it.
     */
    public static void shareWithChooser(Context context, Intent sendMulti, boolean isMoreEnable) {
        Intent shareIntent;
        List<LabeledIntent> introIntents = new ArrayList<>();

        if (isMoreEnable) {
            shareIntent = Intent.createChooser(sendMulti, context.getString(R.string.share_via));
            // introIntents is never filled, so the chooser gets an empty array of extra entries
            // and lists only apps matching sendMulti.
            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    introIntents.toArray(new LabeledIntent[introIntents.size()]));
        } else {
            shareIntent = createSetAsChooser(context, sendMulti);
        }

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(shareIntent);

    }

    /**
     * Tries the market scheme first; if no app handles it, ActivityNotFoundException leads to the
     * web store page for the same package.
     */
    public static void rateApp(Context context) {
        Uri rateUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
        // NO_HISTORY drops the store activity once the user leaves it; MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as its own task each time.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void openTwitter(Context context) {
        Intent intent;
        try {
            // getPackageInfo throws when the app is not installed, which sends control to the web
            // fallback in the catch block.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=123456789012345678")); // Id
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/")); // web
        }
        context.startActivity(intent); // start intent
    }

    public static void viewImage(Context context, Uri uri) {
        // A null Uri is ignored silently rather than starting a viewer with no data.
        if (uri == null) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        context.startActivity(intent);
    }

    /**
     * Only builds the chooser; the caller decides when to start it.
     */
    public static Intent createSetAsChooser(Context context, Intent target) {
        List<LabeledIntent> introIntents = new ArrayList<>();

        Intent intent = Intent.createChooser(target, context.getString(R.string.setas));
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                introIntents.toArray(new LabeledIntent[introIntents.size()]));

        return intent;
    }

    public static Intent createSendImageIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // The read grant lets the receiving app open a content Uri it has no permission for; the
        // caller starts the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void shareAppLink(Context context, String shareTo) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, shareTo + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * The String parameter named context is only the subject prefix and mContext is the real
     * Context; "Eraser" gives subject "Eraser: Feedback". SENDTO with a mailto Uri limits the
     * chooser to email apps.
     */
    public static void sendFeedbackEmail(Context mContext, String context, String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context + ": Feedback");
        mContext.startActivity(Intent.createChooser(emailIntent, "Feedback"));
    }

    public static void openFacebookPage(Context context) {
        // Any exception from the app scheme, including ActivityNotFoundException, falls back to
        // the web page.
        try {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("fb://page/123456789012345")));
        } catch (Exception e) {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://www.facebook.com/sample.page")));
        }
    }

    /**
     * Writes the bitmap as PNG into the app cache directory under name, replacing any file there;
     * PNG is lossless, so the quality value of 100 has no effect. Errors are only printed and no
     * result is returned.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, name);

        FileOutputStream os = null;
        try {
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened there is no stream to write or close, so the method
                // stops here.
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an existing file at imagePath in MediaStore, with size read from the file and
     * DATE_ADDED in seconds (current millis divided by 1000).
     */
    public static Uri insertImageToMediaStore(ContentResolver contentResolver, Context context, String imagePath) {
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Images.Media.TITLE, new File(imagePath).getName());
        values.put(MediaStore.Images.Media.SIZE, new File(imagePath).length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        // loadBackgroundImages filters on this exact description, so the two strings must change
        // together.
        values.put(MediaStore.Images.Media.DESCRIPTION, "bs_eraser_background");
        // A concrete type: MediaStore refuses "image/*". ImageSaveTask, the caller, writes PNG.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, imagePath);

        Uri result = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri insertUri = null;
        try {
            // If the insert throws, insertUri stays null; the scan broadcast is still sent and
            // null is returned.
            insertUri = contentResolver.insert(result, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
        return insertUri;
    }

    /**
     * Rows are matched by exact DATA path, the same value insertImageToMediaStore stores.
     */
    public static void deleteImageFromMediaStore(ContentResolver contentResolver, String imagePath) {
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{imagePath});
    }

    /**
     * Sorting by DATE_ADDED descending puts newest first, so the first-of-day flag lands on the
     * latest image of each day.
     */
    public static void loadBackgroundImages(ContentResolver contentResolver) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        galleryImages = new ArrayList<>();
        String[] filePathColumn = {MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,
                MediaStore.Images.ImageColumns.DESCRIPTION + " = 'bs_eraser_background' ", null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            galleryImages.add(null);
        } else {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and galleryImages stays empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String imageTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                int imageSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                ImageItem imageItem = new ImageItem(imageTitle, imagePath, imageSize, dateAdded);
                // DATE_ADDED is in seconds while Date takes milliseconds, hence the factor of
                // 1000.
                imageItem.formattedDate = sdf.format(new Date(dateAdded * 1000L));

                // Mark the first image of each day so a date header can be shown for it.
                if (!dates.contains(imageItem.formattedDate)) {
                    imageItem.isFirstOfDay = true;
                    dates.add(imageItem.formattedDate);
                }
                galleryImages.add(imageItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    public static void shareFiles(List<File> files, Context activity) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            // Each file goes through getUriForFile, so on newer API levels every file must lie in
            // a path the provider exposes.
            uris.add(getUriForFile(file, activity));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type lets files of mixed types be sent together.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    public static void viewFile(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context; the read grant lets the viewer
        // open the content Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUriForFile(file, context), "image/*");
        context.startActivity(intent);
    }

    public static Uri getUriForFile(File file, Context context) {
        // From API 24 on, passing a file Uri to another app throws FileUriExposedException, so a
        // FileProvider content Uri is used instead. The authority must match the provider declared
        // in the manifest, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(
                    context,
                    "galrato.android.eraser.provider", file);
        }
    }

    /**
     * Both caches are off, so each display decodes the image anew, and EXIF orientation is applied
     * when decoding.
     */
    public static DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .considerExifParams(true)
                .build();
    }

    public static void shareImage(Context context, Uri uri) {
        if (uri == null) return;
        LogUtils.logMessage("SHAREGHHH");
        Intent sharingIntent = new Intent();
        // A single Uri is sent as a one-item list with SEND_MULTIPLE, so the stream extra must be
        // an ArrayList.
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        sharingIntent.setType("image/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        files.add(uri);
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(Intent.createChooser(sharingIntent, "Share Image"));
    }

    public static void shareImageToPackage(String packageName, Context context, File filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits the chooser to activities of that one app; NEW_TASK is set on both
        // intents so a non-Activity context can start them.
        intent.setPackage(packageName);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(filePath, context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_picture_to)).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
