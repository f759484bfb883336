/*
 * Builds the home screen from three parts: a three-tab pager whose pages come from
 * FrameListFragment.newInstance, four buttons handled by onClick, and a native ad slot filled from
 * AdProvider. onViewCreated wires the pager, tabs and buttons in that order, then calls
 * loadNativeAd. loadNativeAd picks one cached ad and binds it with bindAdView, or hides the slot.
 * Tab selection only swaps icons through updateTabIcons, using normal and selected icon arrays
 * that share index order with the pager pages.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.util.CollageLog;
import com.galrato.core.AdProvider;
import com.galrato.core.InfoDialog;

import java.util.Random;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.TemplateListener;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.fragment.StudioFragment;

public class HomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    public static int selectedTab = -1;


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AdView adView;
    private TemplateListener navigator = null;



    @Override
    public void handleBack() {

    }

    /**
     * Static nested class, so it keeps no reference to the enclosing fragment; the icon arrays and
     * count are static and shared by every adapter.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        private static int[] TAB_ICONS_NORMAL = {R.drawable.ic_btn_shape_tab, R.drawable.ic_btn_square_tab, R.drawable.ic_btn_circle};
        private static int[] TAB_ICONS_SELECTED = {R.drawable.ic_btn_shape_blue, R.drawable.ic_btn_square_blue, R.drawable.ic_btn_circle_blue};
        /**
         * Must match the length of both icon arrays: onViewCreated indexes them up to TAB_COUNT -
         * 1, and updateTabIcons loops over the normal array's length.
         */
        private static int TAB_COUNT = 3;
        /**
         * Holds the page most recently built by getItem, not necessarily the one on screen,
         * because FragmentPagerAdapter calls getItem only when a page is first needed.
         */
        private Fragment currentFragment = null;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is offset by 258, so tab 0 passes 258, tab 1 passes 259 and tab
            // 2 passes 260; the first argument is 17 for every tab.
            currentFragment = FrameListFragment.newInstance(17, position + 258);
            return currentFragment;
        }
    }


    /**
     * Gives the tab at position its selected icon and every other tab its normal one, skipping
     * tabs that getTabAt returns null for. A position outside 0 to 2 leaves all tabs normal.
     */
    private void updateTabIcons(int position) {
        int numberOfTab = HomePagerAdapter.TAB_ICONS_NORMAL.length;
        for (int i = 0; i < numberOfTab; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                if (position == i) {
                    tabAt.setIcon(HomePagerAdapter.TAB_ICONS_SELECTED[i]);
                } else {
                    tabAt.setIcon(HomePagerAdapter.TAB_ICONS_NORMAL[i]);
                }
            }
        }
    }

    private void loadNativeAd() {
        // A bound of 2 yields 0 or 1; it is drawn before knowing whether it will be used.
        int templateIndex = new Random().nextInt(2);
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd = null;
            // With one or two cached ads, the first is shown; with three or more, index 0 or 1 is
            // chosen at random.
            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(templateIndex);
            }
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                // The slot is made visible only when an ad is bound; every other branch sets it to
                // GONE, so no empty space is left.
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                bindAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Sets an empty argument bundle, so getArguments is non-null later.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();

        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated against the container with attachToRoot false, so layout params resolve while
        // the fragment manager does the attaching.
        return layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        CollageLog.log("onTabSelectedEditor", "onTabSelected: aasasa " + tab.getPosition());
        // Only the icons react here; switching pages is handled by the link that
        // setupWithViewPager creates.
        updateTabIcons(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {

        // Each case matches one of the four ids wired in onViewCreated; any other id has no
        // effect.
        switch (v.getId()) {
            case R.id.btn_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.btn_folder:
                // Shows the inherited interstitial, then replaces content_main with the studio
                // screen; addToBackStack lets back return here.
                interstitialLoader.showAd();
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, StudioFragment.newInstance(true)).addToBackStack(StudioFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_navi:
                if (navigator != null){
                    navigator.onCancel();
                }
                break;
            case R.id.btn_info:
                // Cancelable, so back or an outside tap dismisses it; the tag identifies it in the
                // activity's fragment manager.
                InfoDialog infoDialog = new InfoDialog();
                infoDialog.setCancelable(true);
                infoDialog.show(getActivity().getSupportFragmentManager(), "crsDialogFragment");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the tabs exist only after this
        // call and must be customised afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < HomePagerAdapter.TAB_COUNT; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(R.layout.item_home_tab);
            }
            // The listener only fires on later changes, so the loop sets the starting icons
            // itself, with tab 0 selected to match the pager's first page.
            if (i == 0) {
                tabAt.setIcon(HomePagerAdapter.TAB_ICONS_SELECTED[i]);
            } else {
                tabAt.setIcon(HomePagerAdapter.TAB_ICONS_NORMAL[i]);
            }

        }
        getView().findViewById(R.id.btn_folder).setOnClickListener(this);
        getView().findViewById(R.id.btn_info).setOnClickListener(this);
        getView().findViewById(R.id.btn_navi).setOnClickListener(this);
        getView().findViewById(R.id.btn_back).setOnClickListener(this);

        // Runs after the view lookups it depends on, and reads the ad cache once, so ads cached
        // later appear only when the view is created again.
        loadNativeAd();
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills them, and calls setNativeAd
     * only after they are registered and filled.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon uses INVISIBLE, which keeps its space so the layout does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The advertiser view is filled only when there is no star rating; when a rating exists,
        // the advertiser view keeps whatever visibility the layout gives it.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

}
