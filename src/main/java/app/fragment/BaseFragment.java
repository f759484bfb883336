/*
 * Abstract base for the editor panel fragments. onViewCreated hands off to each subclass's
 * setupViews, where views are found through the findViewById helper. The class also offers a
 * permission request that first shows a rationale AlertDialog when needed, and it dismisses that
 * dialog in onDestroy if it is still open. initImageLoader configures the Universal Image Loader
 * singleton with fade-in display and disk and memory caching.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import galrato.android.eraser.R;

/**
 * The empty onClick lets subclasses pass `this` as a click listener and override it only when they
 * handle clicks.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final int requestCode = 100;
    protected static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * Holds only the dialog from the latest showDialog call, and onDestroy dismisses only that
     * one.
     */
    private AlertDialog alertDialog;


    @Override
    public void onClick(View v) {
    }


    // Shows a rationale dialog first when the system asks for one, then requests the permission.
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When this returns true, the request waits for OK in the dialog. Cancel has a null
        // listener, so it only closes the dialog and requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Here requestCode is the method parameter, which shadows the field of
                            // value 100.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));

        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }


    /**
     * Called from onViewCreated, so implementations can already look views up through
     * findViewById.
     */
    protected abstract void setupViews();


    /**
     * Builds display options and a configuration, then passes the built configuration to the
     * ImageLoader instance.
     */
    public void initImageLoader(Context context) {
        // Images fade in over 200 ms and are cached both on disk and in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so loader threads yield to the UI thread.
        builder.threadPriority(3);
        // Keeps only one decoded size per image in the memory cache instead of one entry for each
        // requested size.
        builder.denyCacheImageMultipleSizesInMemory();
        // LIFO runs the most recently queued load first, so newly requested images load before
        // older pending ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(options);

        ImageLoader.getInstance().init(builder.build());
    }


    /**
     * Works only while the fragment has a view. Outside that span getView() returns null and this
     * call throws a NullPointerException.
     */
    protected View findViewById(int id){
        return getView().findViewById(id);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, and subclasses call this before their own adapter setup, so views
        // found in setupViews are ready for that setup.
        setupViews();
    }

    protected void showDialog(@Nullable String title, @Nullable String message,
                              @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveButton,
                              @Nullable DialogInterface.OnClickListener negativeListener, @NonNull String negativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, positiveListener);
        builder.setNegativeButton(negativeButton, negativeListener);
        // show() both creates and displays the dialog; the returned instance is kept so onDestroy
        // can close it.
        alertDialog = builder.show();
    }

    /**
     * A rationale dialog still showing goes with the fragment, so its window does not leak.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    /**
     * Every subclass shown here implements this with an empty body.
     */
    public abstract void onDismissed();
}
