/*
 * Shows the images in ShareHelper.galleryImages in a swipeable pager, starting at startIndex,
 * under an adaptive banner ad. A page-change listener keeps currentIndex and currentPath on the
 * visible image, and every button acts on that image: delete after a confirm dialog, open it,
 * share it through a chooser, or send it to one of four named app packages when that app is
 * installed. Exit pops the back stack and home finishes the activity. The optional close listener
 * is called when the fragment is destroyed.
 */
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

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.viewpager.HackyViewPager;
import galrato.com.eraser.effects.MediaScanHelper;
import galrato.com.eraser.image.ShareHelper;

public class PreviewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * startIndex and showDetails are plain fields set by newInstance, not arguments, so a fragment
     * recreated by the system gets the defaults (0 and false).
     */
    private int startIndex;
    public boolean showDetails = false;
    /**
     * Index into ShareHelper.galleryImages of the page on screen; it changes together with
     * currentPath.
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
     * Finds the screen width in dp to request an anchored adaptive banner for the current
     * orientation.
     */
    private AdSize buildAdSize() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Pixels over density gives dp, truncated; for example, 1080 px at density 2.625 gives 411
        // dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    private void loadBannerAd() {
        adContainer = getView().findViewById(R.id.preview_containerAds);
        AdView adView = new AdView(requireContext());
        adView.setAdUnitId(getString(R.string.ads_banner));
        adView.setAdSize(buildAdSize());
        // The AdView is built in code and added to the container; loading starts at once and needs
        // no listener.
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void bindButtons() {
        pager = getView().findViewById(R.id.view_pager);
        getView().findViewById(R.id.btn_preview_delete).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_gallery).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_preview_home).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_instar).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_fb).setOnClickListener(this);
        getView().findViewById(R.id.btn_printerest).setOnClickListener(this);
        getView().findViewById(R.id.btn_share_twitter).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeListener is optional and is called after super.onDestroy.
        if (closeListener != null)
            closeListener.onClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        PackageManager pm = getContext().getPackageManager();
        switch (v.getId()) {
            case R.id.btn_preview_delete:
                // The first listener is the confirm ("yes") action and the second only closes the
                // dialog ("no").
                showAlertDialog(getString(R.string.Confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // currentIndex is read when the user confirms, which selects the page
                        // visible at that time.
                        ShareHelper.deleteImageFromMediaStore(getActivity().getContentResolver(), ShareHelper.galleryImages.get(currentIndex).getPath());
                        MediaScanHelper.scanFile(getActivity(), ShareHelper.galleryImages.get(currentIndex).getPath());
                        Intent result = new Intent();
                        // The result goes to the target fragment with request code 69 and
                        // RESULT_OK, so the caller must set a target fragment before showing this
                        // one.
                        getTargetFragment().onActivityResult(69, Activity.RESULT_OK, result);
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));

                break;
            case R.id.btn_preview_gallery:
                ShareHelper.viewFile(getActivity(), new File(currentPath));
                break;
            case R.id.btn_preview_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // The content Uri comes from ShareHelper.getUriForFile, so other apps receive a
                // Uri instead of a raw file path.
                Uri imageUri = ShareHelper.getUriForFile(new File(currentPath), getContext());

                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share Image!"));
                break;
            case R.id.btn_preview_home:
                // getActivity() can be null if the fragment is detached, so finish is skipped in
                // that case.
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case R.id.btn_preview_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_printerest:
                // Each of the four app-share buttons checks that its package is installed first
                // and shows a toast otherwise.
                if (isAppInstalled("com.pinterest", pm))
                    ShareHelper.shareImageToPackage("com.pinterest", getActivity(), new File(currentPath));
                else
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_instar:
                if (isAppInstalled("com.instagram.android", pm))
                    ShareHelper.shareImageToPackage("com.instagram.android", getActivity(), new File(currentPath));
                else
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_fb:
                if (isAppInstalled("com.facebook.katana", pm))
                    ShareHelper.shareImageToPackage("com.facebook.katana", getActivity(), new File(currentPath));
                else
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_twitter:
                if (isAppInstalled("com.twitter.android", pm))
                    ShareHelper.shareImageToPackage("com.twitter.android", getActivity(), new File(currentPath));
                else
                    Toast.makeText(getContext(), getContext().getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden while the preview is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        // The ad is loaded before bindButtons, but it only needs the root view, not the pager.
        loadBannerAd();
        bindButtons();
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getActivity());
        pager.setAdapter(adapter);
        // The page listener is added after this call, so the initial page does not reach
        // onPageSelected; that is why the path and index are set by hand just below.
        pager.setCurrentItem(startIndex);
        // galleryImages must have an entry at startIndex or this get throws.
        currentPath = ShareHelper.galleryImages.get(startIndex).getPath();
        currentIndex = startIndex;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPath = ShareHelper.galleryImages.get(position).getPath();
                currentIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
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
     * Builds one zoomable PhotoView per page and reads the count and paths live from
     * ShareHelper.galleryImages.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count is read live, so galleryImages must not change without the pager being
            // told.
            return ShareHelper.galleryImages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the PhotoView that instantiateItem added and returned.
            container.removeView((View) object);
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The image is loaded through a file URI built from the stored path; the view is
            // returned at once and the image fills in later.
            ImageLoader.getInstance().displayImage("file:///" + ShareHelper.galleryImages.get(position).getPath(), photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so matching is by identity.
            return view == object;
        }
    }
}
