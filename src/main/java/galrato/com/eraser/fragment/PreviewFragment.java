package galrato.com.eraser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.i0;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;

import java.io.File;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.viewpager.HackyViewPager;
import galrato.com.eraser.effects.MediaScanHelper;
import galrato.com.eraser.image.ShareHelper;

/**
 * Pages through ShareHelper.galleryImages. Delete, open and share all act on the image currently
 * shown.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener {
    private int startIndex;
    public boolean showDetails = false;
    /**
     * Moves together with currentPath: both are set from startIndex at setup and from each
     * page-selected callback.
     */
    private int currentIndex = 0;
    private HackyViewPager pager;
    private FrameLayout adContainer;
    private String currentPath;
    private PreviewCloseListener closeListener;


    public static PreviewFragment newInstance(int startIndex, boolean showDetails) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.startIndex = startIndex;
        fragment.showDetails = showDetails;
        return fragment;
    }

    /**
     * Banner width in density-independent pixels is the screen width over density, truncated. 1080
     * px at density 2.75 gives 392.
     */
    private com.google.android.gms.ads.e_2 buildAdSize() {
        Display display = c2().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.e_2.b(S0(), adWidth);
    }

    private void loadBannerAd() {
        adContainer = (FrameLayout) r1().findViewById(R.id.preview_containerAds);
        AdView adView = new AdView(e2());
        adView.setAdUnitId(X(R.string.ads_banner));
        adView.setAdSize(buildAdSize());
        adContainer.addView(adView);
        com.google.android.gms.ads.d_2 adRequest = new com.google.android.gms.ads.d_2
                .a()
                .a();
        adView.a(adRequest);
    }

    private void bindButtons() {
        pager = (HackyViewPager) r1().findViewById(R.id.view_pager);
        r1().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        r1().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        r1().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        r1().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
        r1().findViewById(R.id.btn_preview_home).setOnClickListener(this);
        r1().findViewById(R.id.btn_share_instar).setOnClickListener(this);
        r1().findViewById(R.id.btn_share_fb).setOnClickListener(this);
        r1().findViewById(R.id.btn_printerest).setOnClickListener(this);
        r1().findViewById(R.id.btn_share_twitter).setOnClickListener(this);

    }

    @Override
    public void J1() {
        super.J1();
        // closeListener is optional and is called after super.J1.
        if (closeListener != null)
            closeListener.onClose();
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        PackageManager pm = S0().getPackageManager();
        switch (v.getId()) {
            case R.id.btn_preview_delete:
                showConfirmDialog(X(R.string.Confirm), X(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is looked up by currentIndex when Yes is pressed.
                        ShareHelper.deleteImageFromMediaStore(L0().getContentResolver(), ShareHelper.galleryImages.get(currentIndex).getPath());
                        MediaScanHelper.scanFile(L0(), ShareHelper.galleryImages.get(currentIndex).getPath());
                        Intent result = new Intent();
                        o1().a(69, Activity.RESULT_OK, result);
                        Toast.makeText(L0(), X(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                        c2().G().j();
                    }
                }, X(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, X(R.string.no));

                break;
            case R.id.btn_preview_gallery:
                ShareHelper.viewFile(L0(), new File(currentPath));
                break;
            case R.id.btn_preview_share:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("image/*");

                Uri imageUri = ShareHelper.getUriForFile(new File(currentPath), S0());

                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                L0().startActivity(Intent.createChooser(emailIntent, "Share Image!"));
                break;
            case R.id.btn_preview_home:
                if (L0() != null)
                    L0().finish();
                break;
            case R.id.btn_preview_exit:
                c2().G().j();
                break;
            case R.id.btn_printerest:
                // Each network button first checks that its package is installed. Otherwise a
                // toast asks the user to install it.
                if (isAppInstalled("com.pinterest", pm))
                    ShareHelper.shareImageToPackage("com.pinterest", L0(), new File(currentPath));
                else
                    Toast.makeText(S0(), S0().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_instar:
                if (isAppInstalled("com.instagram.android", pm))
                    ShareHelper.shareImageToPackage("com.instagram.android", L0(), new File(currentPath));
                else
                    Toast.makeText(S0(), S0().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_fb:
                if (isAppInstalled("com.facebook.katana", pm))
                    ShareHelper.shareImageToPackage("com.facebook.katana", L0(), new File(currentPath));
                else
                    Toast.makeText(S0(), S0().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_twitter:
                if (isAppInstalled("com.twitter.android", pm))
                    ShareHelper.shareImageToPackage("com.twitter.android", L0(), new File(currentPath));
                else
                    Toast.makeText(S0(), S0().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    @Override
    public void a(View view, @i0 Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        c2().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        k(true);
        loadBannerAd();
        bindButtons();
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(L0());
        pager.setAdapter(adapter);
        // startIndex must lie within galleryImages; an empty list makes get throw
        // IndexOutOfBoundsException.
        pager.setCurrentItem(startIndex);
        // The page listener is added after setCurrentItem, so the starting path and index are set
        // here by hand.
        currentPath = ShareHelper.galleryImages.get(startIndex).getPath();
        currentIndex = startIndex;
        pager.a(new ViewPager.i_2() {
            @Override
            public void b(int position) {
                currentPath = ShareHelper.galleryImages.get(position).getPath();
                currentIndex = position;

            }

            @Override
            public void a(int state) {

            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. Flags 0
     * requests no extra details.
     */
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setCloseListener(PreviewCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface PreviewCloseListener {
        void onClose();
    }

    @Override
    public void handleBack() {

    }

    /**
     * Count and pages read galleryImages live, using the same positions as the page listener and
     * the actions.
     */
    class PreviewPagerAdapter extends androidx.viewpager.widget.a {
        private Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int a() {
            return ShareHelper.galleryImages.size();
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            // The key object is the PhotoView that b added and returned.
            container.removeView((View) object);
        }


        @Override
        public View b(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            e.c.a.c.d_2.m().a("file:///" + ShareHelper.galleryImages.get(position).getPath(), photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public boolean a(View view, Object object) {
            // Pages use the view itself as the key, so matching is by identity.
            return view == object;
        }
    }
}
