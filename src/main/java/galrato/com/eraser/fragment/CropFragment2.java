package galrato.com.eraser.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;

import imaging.bitmap.core.util.BitmapFileWriter;

import f.a.l0;
import f.a.s0.r;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.RatioAdapter;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the bitmap given to newInstance in a CropImageView with a horizontal list of aspect
 * ratios. Done hands the cropped bitmap to the listener, and both buttons then end with
 * L0().G().j().
 */
public class CropFragment2 extends BaseFragment
        implements View.OnClickListener, RatioAdapter.RatioSelectListener {

    private static final String FRAME_RECT_KEY = "FrameRect";
    private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";

    /**
     * Static, so a value set here applies to every instance created afterwards. It reaches
     * RatioAdapter only when setupRatioList builds the list.
     */
    public static int defaultRatio = 0;
    private CropImageView cropImageView;

    /**
     * Null on first creation. When state is restored, it holds the rect written under
     * FRAME_RECT_KEY, and loadImage passes it on as is.
     */
    private RectF frameRect = null;

    public interface CropListener {
        public void onCropped(Bitmap bitmap);
    }
    private f.a.p0.b disposables = new f.a.p0.b();
    // Source Image URI (Input)
    private Uri sourceUri = null;

    // Save the source bitmap
    private Bitmap sourceBitmap;

    // Saved Image Compress Format( JPEG, PNG)
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private RecyclerView ratioRecycler;
    private RatioAdapter ratioAdapter ;

    /**
     * Crops from sourceUri, then writes the result in compressFormat to the row that getOutputUri
     * creates. showProgress runs in the consumer that receives the Disposable, and hideProgress
     * runs in the Action.
     */
    private f.a.p0.c_2 cropAndSave() {
        Log.d("cropImage ", " " + sourceUri);
        return cropImageView.a(sourceUri).a().a(new f.a.s0.o<Bitmap, l0<Uri>>() {
            @Override
            public l0<Uri>  a(@f.a.o0.f_2  Bitmap bitmap) throws Exception {
                return cropImageView.b(bitmap)
                        .a(compressFormat)
                        .a(getOutputUri());
            }
        })
                .c(new f.a.s0.g_2<f.a.p0.c_2>() {
                    @Override
                    public void a(@f.a.o0.f_2 f.a.p0.c_2 disposable) throws Exception {
                        showProgress();
                    }
                })
                .b(new f.a.s0.a() {
                    @Override
                    public void run() throws Exception {
                        hideProgress();
                    }
                })
                .b(f.a.z0.a.c())
                .a(f.a.n0.e.a.a())
                .a(new f.a.s0.g_2<Uri>() {
                    @Override
                    public void a(@f.a.o0.f_2 Uri uri) throws Exception {

                        // The uri here is the one returned by getOutputUri, after the bitmap has
                        // been written to it.
                        BitmapFileWriter.handleSavedUri(L0(), uri);
                        AppLog.log("mCropListener " + mCropListener);
                        CropListener listener = mCropListener;

                    }
                }, new f.a.s0.g_2<Throwable>() {
                    @Override
                    public void a(@f.a.o0.f_2 Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Returns the "simplecropview" folder under the external storage root, creating it if needed.
     * Returns "" when the root or the folder cannot be written.
     */
    public static String getSaveDirectory() {
        File root;
        // check if external storage is available
        if(Environment.getExternalStorageDirectory().canWrite()) {
            root = new File(Environment.getExternalStorageDirectory().getPath() + "/simplecropview");
        }
        else {
            root = null;
        }

        if(root != null) {
            if(!root.exists()) {
                // The result of mkdirs is not checked, so a failed create is caught only by the
                // canWrite test below.
                root.mkdirs();
            }
            if(root.canWrite()) {
                return root.getPath();
            }
        }
        return "";
    }

    private void setupRatioList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(S0(), LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);


        ratioAdapter = new RatioAdapter(L0(), AdLoader.getRatioList(), ratioRecycler,defaultRatio).setOnRatioSelectedListener(this);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    private void bindViews() {
        // The fragment view must already exist, so this runs from a(View, Bundle) and not earlier.
        cropImageView = (CropImageView) r1().findViewById(R.id.cropImageView);
        ratioRecycler = (RecyclerView) r1().findViewById(R.id.recycler_ratio);

        r1().findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        r1().findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    private CropListener mCropListener;
    /**
     * The bitmap and listener live only in fields, not in an arguments Bundle, so an instance the
     * framework rebuilds through the no-arg constructor starts with both null.
     */
    public static CropFragment2 newInstance(Bitmap bm,CropListener cl) {

        CropFragment2 fragment = new CropFragment2();
        fragment.mCropListener = cl;
        fragment.sourceBitmap = bm;
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        bindViews();
        if(savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(FRAME_RECT_KEY);
        }
        cropImageView.setImageBitmap(sourceBitmap);
        setupRatioList();

    }

    @Override
    public void handleBack() {

    }

    @Override
    public void onRatioSelected(int position) {
        // ratioX values 0, 100 and 1000 select fit-image, circle and free modes. Any other pair is
        // cast to int before use, so 1.5 becomes 1.
        if(AdLoader.getRatioList().get(position).getRatioX() == 0) {
            cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        } else if (AdLoader.getRatioList().get(position).getRatioX() == 100) {
            cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (AdLoader.getRatioList().get(position).getRatioX() == 1000) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            cropImageView.a((int) AdLoader.getRatioList().get(position).getRatioX(), (int) AdLoader.getRatioList().get(position).getRatioY());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_crop_done:

                // With no listener the crop is dropped, but the screen still closes.
                if(mCropListener != null) {
                    mCropListener.onCropped(cropImageView.getCroppedBitmap());
                }

                L0().G().j();;
                break;


            case R.id.btn_crop_exit:

                L0().G().j();
                break;
        }
    }

    /** Returns the output Uri */
    public Uri getOutputUri() {
        return saveImage(S0(), compressFormat);
    }


    public void hideProgress(){

        if(!F1()) return;

        final FragmentManager fm = X0();

        if (fm == null) {
            return;
        }

        // Found by the same tag showProgress adds it under. If nothing matches, nothing is
        // removed.
        final ProgressDialogFragment pd = (ProgressDialogFragment) fm.a(PROGRESS_DIALOG_TAG);
        if (pd != null) {
            X0().a().d(pd).g();
        }
    }


    public void showProgress() {


        // Every call adds a new dialog, and all of them share PROGRESS_DIALOG_TAG.
        final ProgressDialogFragment pd = ProgressDialogFragment.newInstance();
        X0().a().a(pd, PROGRESS_DIALOG_TAG).g();
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }

    @Override
    public void j(Bundle outState) {
        super.j(outState);
        // Read back into frameRect by a(View, Bundle) when the fragment is recreated.
        outState.putParcelable(FRAME_RECT_KEY, cropImageView.getActualCropRect());
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getResources().getResourcePackageName(resId)
                + '/' + context.getResources().getResourceTypeName(resId)
                + '/' + context.getResources().getResourceEntryName(resId));
    }

    private f.a.p0.c_2 loadImage(final Uri uri) {
        // Stored before the load starts, so cropAndSave later crops from the same uri.
        sourceUri = uri;

        return new e.d.b.b(L0())
                .c(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .c(new r<Boolean>() {
                    @Override
                    public boolean b(@f.a.o0.f_2 Boolean granted) throws Exception {
                        // The value passes through unchanged, so only a true result leads on to
                        // cropImageView.c(uri).
                        return granted;
                    }
                }).j(new f.a.s0.o<Boolean, f.a.h_2>() {
                    @Override
                    public f.a.h_2 a(@f.a.o0.f_2 Boolean aBoolean) throws Exception {
                        return cropImageView.c(uri)
                                .a(true)
                                .a(frameRect)
                                .a();
                    }
                }).b(f.a.z0.a.c())
                .a(f.a.n0.e.a.a())
                .a(new f.a.s0.a() {
                    @Override
                    public void run() throws Exception {


                    }
                }, new f.a.s0.g_2<Throwable>() {
                    @Override
                    public void a(@f.a.o0.f_2 Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Only inserts a MediaStore row that points at the path; no image bytes are written here. The
     * name uses second resolution, so two saves in the same second get the same file name.
     */
    public static Uri saveImage(final Context context, final Bitmap.CompressFormat compressFormat) {
        final long dateTaken = System.currentTimeMillis();
        final Date date = new Date(dateTaken);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String title = dateFormat.format(date);
        final String dirPath = getSaveDirectory();
        final String fileName = "scv" + title + "." + getFormatName(compressFormat);
        final String path = dirPath + "/" + fileName;
        final File file = new File(path);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + getFormatName(compressFormat));
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // MediaStore date columns are in seconds: 12,345 ms becomes 12.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken/1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken/1000);
        // SIZE is set only when a file already exists at the path.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        com.isseiaoki.simplecropview.h.a.b("SaveUri = " + uri);
        return uri;
    }

    /**
     * Any format other than JPEG and PNG, WEBP for example, falls to the default, so the extension
     * and MIME type both say png.
     */
    public static String getFormatName (Bitmap.CompressFormat format) {
        switch (format) {
            case JPEG: return "jpeg";
            case PNG:
            default: return "png";
        }
    }
}
