/*
 * A crop screen built on CropImageView. newInstance stores the bitmap and listener in fields.
 * onViewCreated binds the views, reads back the saved frame rect and shows the bitmap.
 * setupRatioList fills the ratio list, whose taps come back through onRatioSelected to set the
 * crop mode. Done passes getCroppedBitmap to the listener on the main thread. The Rx helpers
 * cropAndSave and loadImage work from sourceUri instead, on a new thread with results on the main
 * thread. cropAndSave writes through getOutputUri, which calls saveImage to insert a MediaStore
 * row under getSaveDirectory.
 */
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
import com.isseiaoki.simplecropview.util.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.util.BitmapFileWriter;

import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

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
 * getActivity().getSupportFragmentManager().popBackStack().
 */
public class RatioCropFragment extends BaseFragment
        implements View.OnClickListener, RatioAdapter.RatioSelectListener {

    /**
     * The Bundle key that onSaveInstanceState writes and onViewCreated reads.
     */
    private static final String FRAME_RECT_KEY = "FrameRect";
    /**
     * The tag that lets hideProgress find the dialog fragment showProgress added.
     */
    private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";

    /**
     * Static, so a value set here applies to every instance created afterwards. It reaches
     * RatioAdapter only when setupRatioList builds the list.
     */
    public static int defaultRatio = 0;
    /**
     * Bound in bindViews, so every method that uses it needs the fragment's view to have been
     * created.
     */
    private CropImageView cropImageView;

    /**
     * Null on first creation. When state is restored, it holds the rect written under
     * FRAME_RECT_KEY, and loadImage passes it on as is.
     */
    private RectF frameRect = null;

    /**
     * The caller's hook for the finished crop. onClick calls it with the bitmap from
     * getCroppedBitmap.
     */
    public interface CropListener {
        public void onCropped(Bitmap bitmap);
    }
    private CompositeDisposable disposables = new CompositeDisposable();
    // Source Image URI (Input)
    private Uri sourceUri = null;

    // Save the source bitmap
    private Bitmap sourceBitmap;

    // Saved Image Compress Format( JPEG, PNG)
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    /**
     * The horizontal ratio list, bound in bindViews and filled by setupRatioList.
     */
    private RecyclerView ratioRecycler;
    private RatioAdapter ratioAdapter ;

    /**
     * Crops from sourceUri, then writes the result in compressFormat to the row that getOutputUri
     * creates. showProgress runs in the consumer that receives the Disposable, and hideProgress
     * runs in the Action.
     */
    private Disposable cropAndSave() {
        Log.d("cropImage ", " " + sourceUri);
        // crop works from sourceUri, not from sourceBitmap, so sourceUri has to be set first, as
        // loadImage does. flatMap chains the save, so the Uri that is emitted is the save's
        // result. subscribeOn runs the chain on a new thread, and observeOn brings both callbacks
        // back to the main thread.
        return cropImageView.crop(sourceUri).executeAsSingle().flatMap(new Function<Bitmap, SingleSource<Uri>>() {
            @Override
            public SingleSource<Uri>  apply(@NonNull  Bitmap bitmap) throws Exception {
                // getOutputUri is called inside apply, so the MediaStore row is created only once
                // a cropped bitmap exists.
                return cropImageView.save(bitmap)
                        .compressFormat(compressFormat)
                        .executeAsSingle(getOutputUri());
            }
        })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs from doFinally, so the dialog is removed after success, error or
                        // disposal alike.
                        hideProgress();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(@NonNull Uri uri) throws Exception {

                        // The uri here is the one returned by getOutputUri, after the bitmap has
                        // been written to it.
                        BitmapFileWriter.handleSavedUri(getActivity(), uri);
                        AppLog.log("mCropListener " + mCropListener);
                        CropListener listener = mCropListener;

                    }
                }, new Consumer<Throwable>() {
                    // Having an error consumer keeps RxJava from passing a failed crop or save on
                    // to its global error handler.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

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
            // The folder is named simplecropview, directly under the external storage root.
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
        // Horizontal and not reversed, so the ratios read left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);


        // setOnRatioSelectedListener returns a RatioAdapter, and that is what gets stored and
        // attached. Taps come back to onRatioSelected with the list position.
        ratioAdapter = new RatioAdapter(getActivity(), AdLoader.getRatioList(), ratioRecycler,defaultRatio).setOnRatioSelectedListener(this);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    private void bindViews() {
        // The fragment view must already exist, so this runs from onViewCreated and not earlier.
        cropImageView = getView().findViewById(R.id.cropImageView);
        ratioRecycler = getView().findViewById(R.id.recycler_ratio);

        // Both buttons go to onClick, which tells them apart by view id.
        getView().findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    private CropListener mCropListener;
    /**
     * The bitmap and listener live only in fields, not in an arguments Bundle, so an instance the
     * framework rebuilds through the no-arg constructor starts with both null.
     */
    public static RatioCropFragment newInstance(Bitmap bm,CropListener cl) {

        RatioCropFragment fragment = new RatioCropFragment();
        fragment.mCropListener = cl;
        fragment.sourceBitmap = bm;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        if(savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(FRAME_RECT_KEY);
        }
        // Shows sourceBitmap directly, without sourceUri, so getCroppedBitmap on Done crops from
        // this bitmap.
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
            // Example: an entry of 4 by 3 calls setCustomRatio(4, 3).
            cropImageView.setCustomRatio((int) AdLoader.getRatioList().get(position).getRatioX(), (int) AdLoader.getRatioList().get(position).getRatioY());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_crop_done:

                // With no listener the crop is dropped, but the screen still closes.
                if(mCropListener != null) {
                    // getCroppedBitmap returns the bitmap directly, on the main thread, before the
                    // listener receives it and before the screen closes.
                    mCropListener.onCropped(cropImageView.getCroppedBitmap());
                }

                getActivity().getSupportFragmentManager().popBackStack();;
                break;


            case R.id.btn_crop_exit:

                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /** Returns the output Uri */
    public Uri getOutputUri() {
        // Each call inserts a new MediaStore row, so two calls give two different uris.
        return saveImage(getContext(), compressFormat);
    }


    public void hideProgress(){

        if(!isResumed()) return;

        final FragmentManager fm = getFragmentManager();

        if (fm == null) {
            return;
        }

        // Found by the same tag showProgress adds it under. If nothing matches, nothing is
        // removed.
        final ProgressDialogFragment pd = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG_TAG);
        // findFragmentByTag returns a single fragment, so one call removes at most one dialog.
        if (pd != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // at the cost of the change not being part of that saved state.
            getFragmentManager().beginTransaction().remove(pd).commitAllowingStateLoss();
        }
    }


    public void showProgress() {


        // Every call adds a new dialog, and all of them share PROGRESS_DIALOG_TAG.
        final ProgressDialogFragment pd = ProgressDialogFragment.newInstance();
        // Uses commitAllowingStateLoss like hideProgress, so adding the dialog does not throw once
        // state has been saved.
        getFragmentManager().beginTransaction().add(pd, PROGRESS_DIALOG_TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back into frameRect by onViewCreated when the fragment is recreated.
        outState.putParcelable(FRAME_RECT_KEY, cropImageView.getActualCropRect());
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getResources().getResourcePackageName(resId)
                + '/' + context.getResources().getResourceTypeName(resId)
                + '/' + context.getResources().getResourceEntryName(resId));
    }

    private Disposable loadImage(final Uri uri) {
        // Stored before the load starts, so cropAndSave later crops from the same uri.
        sourceUri = uri;

        // RxPermissions asks for WRITE_EXTERNAL_STORAGE first, and the load starts only after the
        // answer. A refusal completes the chain with nothing loaded, and the empty Action runs.
        return new RxPermissions(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean granted) throws Exception {
                        // The value passes through unchanged, so only a true result leads on to
                        // cropImageView.load(uri).
                        return granted;
                    }
                }).flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull Boolean aBoolean) throws Exception {
                        // initialFrameRect gets the frame read back after recreation, or null on a
                        // first creation.
                        return cropImageView.load(uri)
                                .useThumbnail(true)
                                .initialFrameRect(frameRect)
                                .executeAsCompletable();
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Only inserts a MediaStore row that points at the path; no image bytes are written here. The
     * name uses second resolution, so two saves in the same second get the same file name.
     */
    public static Uri saveImage(final Context context, final Bitmap.CompressFormat compressFormat) {
        // One timestamp feeds both the file name and the date columns, so they agree.
        final long dateTaken = System.currentTimeMillis();
        final Date date = new Date(dateTaken);
        // Uses the default locale; the pattern gives a sortable stamp of date digits, an
        // underscore and time digits.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String title = dateFormat.format(date);
        final String dirPath = getSaveDirectory();
        // "scv", then the stamp, then a dot and the extension from getFormatName, for example
        // ending in ".png".
        final String fileName = "scv" + title + "." + getFormatName(compressFormat);
        // When getSaveDirectory returns "", path becomes "/" followed by the file name.
        final String path = dirPath + "/" + fileName;
        final File file = new File(path);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + getFormatName(compressFormat));
        // The row points at this path through DATA. The bytes come later, from whoever writes to
        // the returned uri, as cropAndSave does.
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // MediaStore date columns are in seconds: 12,345 ms becomes 12.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken/1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken/1000);
        // SIZE is set only when a file already exists at the path.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        final ContentResolver resolver = context.getContentResolver();
        // insert can return null, in which case null is logged and returned.
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Logger.i("SaveUri = " + uri);
        return uri;
    }

    /**
     * Any format other than JPEG and PNG, WEBP for example, falls to the default, so the extension
     * and MIME type both say png.
     */
    public static String getFormatName (Bitmap.CompressFormat format) {
        switch (format) {
            // "jpeg" also gives the MIME type image/jpeg in saveImage.
            case JPEG: return "jpeg";
            case PNG:
            default: return "png";
        }
    }
}
