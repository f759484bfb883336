/*
 * Shared base for activities: it configures ImageLoader with a fade-in and no caching, requests
 * one permission with an optional rationale dialog, switches the light status bar on API 23 and
 * above, and shows two-button alert dialogs. The dialog built last is kept in alertDialog so that
 * onStop can dismiss it when the activity leaves the screen.
 */
package galrato.com.eraser.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import galrato.android.eraser.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Protected request code for subclasses to pass with permission requests.
     */
    protected static final int REQUEST_CODE = 101;

    /**
     * Holds only the most recent dialog from showDialog; onStop dismisses it if it is still
     * showing.
     */
    private AlertDialog alertDialog;

    /**
     * Builds display options and a configuration, then hands them to ImageLoader. MainActivity
     * calls this before using ImageLoader.
     */
    public void initImageLoader() {
        // Fade-in lasts 200 ms; disk and memory caching are off for every display that uses these
        // defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Thread priority 3 for loading; one decoded size per image in memory; LIFO loads the most
        // recently requested image first.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * When the system reports a rationale is due, the OK button of a dialog sends the request and
     * Cancel, with a null listener, just closes it; otherwise the request goes out at once. The
     * result arrives with requestCode.
     */
    protected void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void setLightStatusBar(Activity activity) {
        // The light status bar flag and Context.getColor need API 23; older versions leave the
        // status bar as it is.
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            // OR adds the dark-icon flag and keeps every other visibility flag set.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(getColor(R.color.white));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a dialog still on screen so it does not outlive the stopped activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    protected void showDialog(@Nullable String title, @Nullable String content,
                              @Nullable DialogInterface.OnClickListener positiveClickListener,
                              @NonNull String positiveText,
                              @Nullable DialogInterface.OnClickListener negativeClickListener,
                              @NonNull String negativeText) {
        // A null listener makes its button simply close the dialog; builder.show() creates, shows
        // and returns the dialog in one step.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeWhite);

        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positiveText, positiveClickListener);
        builder.setNegativeButton(negativeText, negativeClickListener);

        alertDialog = builder.show();
    }

    protected void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            // Restores the color_menu_app status bar color in place of white.
            activity.getWindow().setStatusBarColor(getColor(R.color.color_menu_app));
        }
    }
}
