/*
 * Shows the image whose path arrives in the launching intent and lets the user open it full
 * screen, share it through a chooser or directly to one of four apps, or leave to the home screen
 * or back. onCreate reads the extras before anything else, because bindViews and loadPhotoPreview
 * depend on photoPath. The preview step also creates savedFile, which the chooser share needs. A
 * full-screen ad manager is loaded at start, and its show() is called after leaving by back, home
 * or exit. A native ad fills its own container.
 */
package galrato.com.eraser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.galrato.core.InterstitialAdManager;
import com.galrato.core.NativeAdHelper;

import java.io.File;

import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.image.ShareHelper;

public class SaveActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout shareLayout;
    private ImageView previewImage;

    private String viewType;
    private String photoPath = null;
    /**
     * Set only when a path extra arrived. Otherwise it stays null, which the chooser share checks
     * before using it.
     */
    private File savedFile;
    /**
     * Created in loadFullScreenAd during onCreate. Callers still test for null before calling
     * show().
     */
    private InterstitialAdManager interstitialAd;


    /**
     * The request code matched in onActivityResult. Any other code, or a result other than
     * RESULT_OK, is ignored there.
     */
    public static final int PICK_IMAGE_REQUEST = 1234;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this runs ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        // Either extra may be absent, which leaves null. A null photoPath means no preview is
        // loaded and every share action does nothing.
        photoPath = intent.getStringExtra("save_img_file_path");
        viewType = intent.getStringExtra("VIEW_TYPE");

        bindViews();
        loadPhotoPreview();

        loadFullScreenAd();

        loadNativeAd();
    }

    /**
     * Routes every button, and the preview image itself, to onClick. The share layout's listener
     * is set later, in loadPhotoPreview.
     */
    private void bindViews() {
        shareLayout = (LinearLayout) findViewById(R.id.btn_preview_share);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        findViewById(R.id.btn_save_exit).setOnClickListener(this);
        findViewById(R.id.btn_save_home).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.btn_share_instar).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_printerest).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    private void loadNativeAd() {
        FrameLayout container = findViewById(R.id.container_ad_native);
        new NativeAdHelper.Builder(this)
                .setContainer(container)
                .setLayout(R.layout.layout_native_ads_black)
                .setAdUnitId(getString(R.string.admob_native_ad))
                .build()
                .load();
    }

    //load bitmap
    private void loadPhotoPreview() {
        // Without a path the preview stays empty and savedFile stays null, but the share layout
        // still gets its listener.
        if (photoPath != null){
            savedFile = new File(photoPath);
            Glide.with(this)
                    .asDrawable()
                    .load(photoPath)
                    .into(previewImage);
        }
        shareLayout.setOnClickListener(this);
    }

    /**
     * Uses getPackageInfo as an existence test. NameNotFoundException means the package is not
     * installed; any normal return counts as installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    public void loadFullScreenAd(){
        // The full-screen ad unit id comes from resources, and debug is turned off before load()
        // starts fetching.
        interstitialAd = InterstitialAdManager.with(this).setDebug(false).setAdUnitId(getString(R.string.ads_full));
        interstitialAd.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Resolves the picked content URI to a file path through the MediaStore DATA column, then
        // asks any viewer app to open that file as an image.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK)
        {
            Uri imageData = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor imageCursor = getContentResolver()
                    .query(imageData,filePath,null,null,null);

            // Reads only the first row. The cursor is closed before the viewer is started.
            imageCursor.moveToFirst();
            String fileNameToView = imageCursor.getString(imageCursor.getColumnIndex(filePath[0]));
            imageCursor.close();

            Intent viewFileIntent = new Intent();
            viewFileIntent.setAction(Intent.ACTION_VIEW);
            viewFileIntent.setDataAndType(Uri.fromFile(new File(fileNameToView)),"image/*");
            startActivity(viewFileIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity is already finishing when the ad's
        // show() is called.
        super.onBackPressed();
        if (interstitialAd != null)
            interstitialAd.show();
    }


    @Override
    public void onClick(View v) {
        PackageManager pm = getPackageManager();
        switch (v.getId()) {
            case R.id.iv_search:
            case R.id.iv_preview:
                // From Lollipop on, the preview image is passed as a shared element named
                // "profile" so the next screen can animate from it. Older versions start the same
                // screen without the transition. Both branches pass photoPath, which may be null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("KEY_PHOTO_PATH", photoPath);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this, previewImage, "profile");
                    startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("KEY_PHOTO_PATH", photoPath);
                    startActivity(intent);
                }
                break;
            case R.id.btn_save_home:
                Intent intent = new Intent(SaveActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops this activity and every other activity
                // in the task, so pressing back on the home screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                if (interstitialAd != null)
                    interstitialAd.show();
                break;
            case R.id.btn_save_exit:
                finish();
                if (interstitialAd != null)
                    interstitialAd.show();
                break;
            case R.id.btn_preview_share:
                // Shares savedFile, which is set only when a path extra arrived, through a URI
                // from ShareHelper. Without a path there is nothing to share.
                if (savedFile == null) break;
                Intent i = ShareHelper.createSendImageIntent(ShareHelper.getUriForFile(savedFile, getApplicationContext()));
                ShareHelper.shareWithChooser(this, i, true);
                break;
            case R.id.btn_share_twitter:
                // Each direct-share button needs a path, then checks the target package and shows
                // a toast instead when it is missing.
                if (photoPath == null) break;
                if (isPackageInstalled("com.twitter.android", pm)) {
                    ShareHelper.shareImageToPackage("com.twitter.android", this, new File(photoPath));
                } else {
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
              case R.id.btn_share_fb :
                if (photoPath == null) break;
                if (isPackageInstalled("com.facebook.katana", pm)) {
                    ShareHelper.shareImageToPackage("com.facebook.katana", this, new File(photoPath));
                } else {
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share_instar:
                if (photoPath == null) break;
                if (isPackageInstalled("com.instagram.android", pm)) {
                    ShareHelper.shareImageToPackage("com.instagram.android", this, new File(photoPath));
                } else {
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_printerest:
                if (photoPath == null) break;
                if (isPackageInstalled("com.pinterest", pm)) {
                    ShareHelper.shareImageToPackage("com.pinterest", this, new File(photoPath));
                } else {
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
