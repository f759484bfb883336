/*
 * Home screen that asks for storage read and write permission, creates the picture save folder
 * once both are granted, and opens FunctionActivity in a chosen mode from each home button.
 * onCreate sets the order: permission check, ImageLoader setup, a one-time background load of bag
 * icons, stickers and templates, button wiring, native ads, the exit dialog, then analytics. The
 * static firstLaunch flag limits the data load to the first creation while the class stays loaded.
 * onDestroy releases analytics and empties the shared AdProvider list that loadNativeAd fills, and
 * back press goes through the exit dialog.
 */
package galrato.com.eraser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.karumi.dexter.Dexter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galrato.core.AdProvider;
import com.galrato.core.AnalyticsTracker;
import com.galrato.core.ExitDialog;
import com.galrato.core.NativeAdHelper;
import com.galrato.core.OnExitListener;
import com.galrato.core.PermissionHelper;
import com.galrato.core.RateDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.BaseActivity;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.StickerBagIcons;
import galrato.com.eraser.image.StickerCatalog;
import galrato.com.eraser.dialog.LoadingDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Computed once when the class loads: external storage root, then the public Pictures folder,
     * then AdLoader.FOLDER_NAME, joined with the platform separator; it is public, static and not
     * final.
     */
    public static String saveDirectory =
            Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_PICTURES + File.separator + AdLoader.FOLDER_NAME;
    /**
     * Static, so it outlives this activity instance; onCreate clears it after its check, so only
     * the first creation calls initDataInBackground.
     */
    private static boolean firstLaunch = true;

    private ExitDialog exitDialog;

    public static int activeFunction = -1;

    private ProgressDialog progressDialog;

    /**
     * Passed to the settings dialog; onActivityResult matches it to run the permission check
     * again.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * Rating and ads are both turned off in the dialog; its exit callback is what finishes the
     * activity after a back press.
     */
    private void buildExitDialog() {
        exitDialog = new ExitDialog.Builder(this, getString(R.string.admob_native_ad), new OnExitListener() {
            @Override
            public void onExit() {
                finish();
            }
        }).setRateEnabled(
                false
        ).setAdsEnabled(
                false
        ).build();
    }

    /**
     * mkdirs also creates missing parent folders; its boolean result is ignored, so an existing
     * folder and a failed create both pass without notice. It runs only from the all-granted
     * permission branch.
     */
    private void createSaveDirectory() {
        File saveDir = new File(saveDirectory);
        saveDir.mkdirs();
    }

    /**
     * Two ad paths: NativeAdHelper fills the home frame and shows or hides the native container by
     * load result, then a Google AdLoader fills AdProvider's shared list, but only while that list
     * is empty.
     */
    private void loadNativeAd() {
        FrameLayout adsFrameLayout = findViewById(R.id.home_adView);
        NativeAdHelper adsHelper = new NativeAdHelper.Builder(this)
                .setContainer(adsFrameLayout)
                .setLayout(R.layout.layout_native_ads)
                .setAdUnitId(getString(R.string.admob_native_ad))
                .build();
        adsHelper.setListener(new NativeAdHelper.Listener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.container_ads_native).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int code) {
                // INVISIBLE hides the container but keeps its space in the layout.
                findViewById(R.id.container_ads_native).setVisibility(View.INVISIBLE);
            }
        });
        adsHelper.load();

        // Returns early when AdProvider already holds ads; onDestroy empties the list, so the next
        // creation requests again.
        if (!AdProvider.getInstance().getAds().isEmpty())
            return;

        // loadAds with 3 asks for up to three native ads; each one arrives in the callback and is
        // appended to AdProvider, and load failures are ignored.
        new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.admob_native_ad))
                .forUnifiedNativeAd(ad -> AdProvider.getInstance().addAd(ad))
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                })
                .build()
                .loadAds(new AdRequest.Builder()
                        .build(), 3);
    }

    /**
     * All six buttons share this activity as listener; onClick dispatches on the view id.
     */
    private void setButtonListeners() {
        findViewById(R.id.btn_square_home).setOnClickListener(this);
        findViewById(R.id.btn_eraser).setOnClickListener(this);
        findViewById(R.id.btn_free_style_home).setOnClickListener(this);
        findViewById(R.id.btn_blur_home).setOnClickListener(this);
        findViewById(R.id.btn_studio).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
    }

    /**
     * The dialog must exist before the task starts because onPreExecute shows it. Both ImageLoader
     * caches are emptied first, then the task runs on the shared thread pool instead of the
     * default serial AsyncTask queue.
     */
    private void initDataInBackground() {
        progressDialog = LoadingDialog.createDialog(this, getString(R.string.Please));
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        new DataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static inner class that holds the activity, hence the lint suppression; the loaders keep
     * what they load, and the task returns nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Steps run in order: bag icons, stickers, template init, then template info with 17. An
         * IOException or XML parse error skips the remaining steps and is only printed, so the
         * dialog still closes with partial data.
         */
        protected Void doInBackground(Void[] voidArr) {
            try {
                StickerBagIcons.loadBagIcons(MainActivity.this);
                StickerCatalog.loadStickers();
                TemplateLoader.init();
                TemplateLoader.loadTemplateInfo(MainActivity.this, 17);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the dismiss when the dialog is already gone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        requestStoragePermissions();

        // Configures ImageLoader before initDataInBackground calls into it.
        initImageLoader();

        if (firstLaunch) {
            initDataInBackground();
        }
        // Cleared after the check, so the first creation loads data and later ones skip it.
        firstLaunch = false;

        setButtonListeners();

        loadNativeAd();
        buildExitDialog();

        AnalyticsTracker.init(this, getString(R.string.ads_full));
        setLightStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.release();
        // Empties the shared ad list so the next loadNativeAd requests fresh ads.
        AdProvider.getInstance().clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check the permissions again after returning from the settings screen
        if (requestCode == PERMISSION_REQUEST_CODE) {
            requestStoragePermissions();
        }
    }

    private void requestStoragePermissions() {
        // Dexter checks both storage permissions together on the calling thread and reports once
        // for the pair.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes on with the system request without showing any rationale.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    createSaveDirectory();
                } else {
                    // If either permission is denied, the settings dialog carries
                    // PERMISSION_REQUEST_CODE so the return lands in onActivityResult; the click
                    // listener given here finishes the activity.
                    PermissionHelper.showSettingsDialog(MainActivity.this, PERMISSION_REQUEST_CODE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // On a Dexter error only a short toast appears; the save folder is not created on
                // this path.
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT)
                        .show();
            }
        }).onSameThread().check();
    }



    private void showExitDialog() {
        // The analytics event is logged only when show() returns true.
        if (exitDialog.show())
            AnalyticsTracker.logEvent();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The KEY_ACTIVITY_TYPE extra selects the function opened in FunctionActivity
        if (id == R.id.btn_eraser) {
            Intent intent = new Intent(this, FunctionActivity.class);
            intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_ERASER);
            startActivity(intent);
        } else if (id == R.id.btn_free_style_home) {
            Intent intent = new Intent(this, FunctionActivity.class);
            intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_FREE_COLLAGE);
            startActivity(intent);
        } else if (id == R.id.btn_square_home) {
            Intent intent = new Intent(this, FunctionActivity.class);
            intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_SQUARE);
            startActivity(intent);
        } else if (id == R.id.btn_blur_home) {
            Intent intent = new Intent(this, FunctionActivity.class);
            intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_BLUR);
            startActivity(intent);
        } else if (id == R.id.btn_studio) {
            Intent intent = new Intent(this, FunctionActivity.class);
            intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_STUDIO);
            startActivity(intent);
            // Only the studio and rate branches log an analytics event.
            AnalyticsTracker.logEvent();
        } else if (id == R.id.btn_rate) {
            RateDialogFragment rateDialog = new RateDialogFragment();
            rateDialog.setCancelable(true);
            // Shown through the support fragment manager under a fixed tag.
            rateDialog.show(getSupportFragmentManager(), "crsDialogFragment");
            AnalyticsTracker.logEvent();
        }
    }

}
