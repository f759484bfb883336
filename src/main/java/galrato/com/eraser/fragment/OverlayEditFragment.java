/*
 * Hosts an editing screen that previews the caller's bitmap on a GPU image view and lets the user
 * layer either a texture or a noise blend over it, or stack tone adjustments, before returning a
 * rendered bitmap. Three tabs share one overlay seekbar, one adjust seekbar and the view's current
 * filter. Texture and noise each rebuild a thumbnail list from an overlay source and install a
 * blend filter whose intensity follows the overlay seekbar. The adjust tab grows a filter group
 * one filter type at a time. Saving renders the active filter onto the current bitmap off-screen,
 * hands the result to the listener and pops the fragment.
 */
package galrato.com.eraser.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.OverlayAdapter;
import galrato.com.eraser.adapter.OverlayPreviewAdapter;
import galrato.com.eraser.image.AdLoader;
import galrato.com.lib_filter.filter.FilterRanges;
import galrato.com.lib_filter.filter.gpu.BlendFilterItem;
import galrato.com.lib_filter.filter.gpu.FilterSource;
import galrato.com.lib_filter.filter.gpu.GPUImageView;
import galrato.com.lib_filter.filter.gpu.GpuFilterFactory;
import galrato.com.lib_filter.filter.gpu.GpuFilterType;
import galrato.com.lib_filter.filter.gpu.OverlayFilterSource;
import galrato.com.lib_filter.filter.gpu.OverlayItem;
import galrato.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ClarityFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import galrato.com.lib_filter.filter.gpu.adjust.GrainFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ShadowsFilter;
import galrato.com.lib_filter.filter.gpu.adjust.VibranceFilter;
import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import galrato.com.lib_filter.filter.gpu.base.FilterGroup;
import galrato.com.lib_filter.filter.gpu.effect.VignetteFilter;
import galrato.com.lib_filter.filter.listener.BitmapResultListener;

public class OverlayEditFragment extends BaseFragment implements View.OnClickListener, OverlayPreviewAdapter.OverlayPreviewSelectListener, DiscreteSeekBar.OnProgressChangeListener, OverlayAdapter.OverlaySelectListener {

    private AdView adView;
    /**
     * Receives the final rendered bitmap once saving succeeds; saveResult calls it just before the
     * fragment pops itself.
     */
    public interface ResultListener {
        void onBitmapReady (Bitmap bitmap);
    }

    private RecyclerView overlayRecycler;
    private Bitmap previewBitmap;
    private DiscreteSeekBar overlaySeekBar;
    private DiscreteSeekBar adjustSeekBar;
    /**
     * Bitmap shown in the GPU view and used as the input of every save; saveResult replaces it
     * with the rendered output.
     */
    private Bitmap currentBitmap;
    private int defaultValue = 225;
    /**
     * Overlay source for the tab now shown; applyOverlayMode replaces it on every tab switch and
     * setupThumbnails reads its items.
     */
    private OverlayFilterSource textureSource;
    /**
     * Set only through newInstance, so a fragment rebuilt by the framework from its arguments
     * alone has it null and saveResult then does nothing.
     */
    private ResultListener resultListener;

    /**
     * Tab ids compared against currentTab: 0 texture, 1 noise, 2 adjust; DEFAULT_TAB equals the
     * texture id.
     */
    private final int tabNoise = 1;
    private final int tabAdjust = 2;
    private final int tabTexture = 0;


    /**
     * Thumbnail list for the recycler; slot 0 is always null for the no-overlay choice and slot i
     * holds source item i - 1.
     */
    private ArrayList<OverlayItem> filterItems;
    private OverlayAdapter filterAdapter;
    public static final int DEFAULT_TAB = 0;
    /**
     * Decides which branch onClick saves through and which opacity field the overlay seekbar
     * writes to.
     */
    private int currentTab = DEFAULT_TAB;
    private int lastSelectedIndex = 0;

    /**
     * Same bitmap reference as currentBitmap at creation; used as the blend input for the empty
     * slot.
     */
    private Bitmap initialBitmap;
    /**
     * Selected thumbnail per overlay tab; 0 means no overlay and save treats 0 or -1 as nothing to
     * apply.
     */
    private int textureIndex = 0;
    private int noiseIndex = 0;
    private Bitmap textureBitmap;

    /**
     * Slider values in percent (0 to 100), kept per tab so switching tabs restores each tab's
     * strength.
     */
    private int textureOpacity = 40;
    private int noiseOpacity = 40;

    /**
     * Item of the last non-empty thumbnail picked; a null value makes save leave without
     * rendering.
     */
    private BlendFilterItem blendFilter;
    /**
     * Intensity in the 0 to 1 range that the view's filter and the saved filter both use, derived
     * as percent / 100, so 40 gives 0.4.
     */
    private float opacity = 0.4f;

    // current setting
    private int adjustIndex = 1;
    /**
     * Either TEXTURE or NOISE selects an overlay branch in applyOverlayMode; any other value, such
     * as ADJUST, builds a fresh adjustment group.
     */
    private String overlayType;

    // bright
    private int brightness = 50;
    /**
     * Adjustment values in seekbar units, restored when an icon is tapped; warmth lives in 25 to
     * 50, the others in 0 to 100.
     */
    private int contrast = 50;
    private int hue = 50;
    private int tone = 50;
    private int warmth = 50;
    private int saturation = 0;
    private int vignette = 0;

    /**
     * Group that the apply methods add missing filters to before installing it on the view;
     * applyOverlayMode and bindViews replace it with a group holding only BrightnessFilter(0).
     */
    private FilterGroup filterGroup;

    private TextView txtNoise;
    private TextView txtTexture;
    private TextView txtAdjust;

    private ImageView brightIcon;
    private ImageView contrastIcon;
    private ImageView warmthIcon;
    private ImageView fadeIcon;
    private ImageView vignetteIcon;
    private ImageView hueIcon;
    private ImageView toneIcon;

    /**
     * Renders the preview; its current filter is what the seekbars change and what the adjust tab
     * saves.
     */
    private GPUImageView gpuImageView;

    private TextView txtBright;
    private TextView txtContrast;
    private TextView txtWarmth;
    private TextView txtFade;
    private TextView txtVignette;
    private TextView txtHue;
    private TextView txtTone;

    /**
     * Setup default value saved each seekbar.
     * Apply for brightness, contrast, hue, tone, warmth, satuation, vignette
     */

    private void restoreAdjustValue(int resId) {
        // Indexes 1 to 7 match adjustIndex and the img_adjust ids; any other value leaves the
        // seekbar untouched.
        switch (resId) {
            case 1:
                setSeekBarRange(100, 0, brightness);
                break;
            case 2:
                setSeekBarRange(100, 0, contrast);
                break;
            case 3:
                setSeekBarRange(100, 0, hue);
                break;
            case 4:
                setSeekBarRange(100, 0, tone);
                break;
            case 5:
                // Warmth alone uses a narrower range, so its stored default of 50 sits at the top
                // of 25 to 50.
                setSeekBarRange(50, 25, warmth);
                break;
            case 6:
                setSeekBarRange(100, 0, saturation);
                break;
            case 7:
                setSeekBarRange(100, 0, vignette);
                break;
            default:
                break;
        }
    }

    /**
     * Apply bright value for filter.
     */
    private void applyBrightness(int val) {
        // Converts the 0 to 100 slider value to the filter's own scale through FilterRanges before
        // searching the active group.
        float value = FilterRanges.toBrightness(val);
        boolean updated = false;

        // Assumes the view currently holds a FilterGroup; with any other filter installed this
        // cast throws.
        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        // Updates every BrightnessFilter already in the group rather than stopping at the first,
        // so repeated calls never stack a second instance.
        for (BaseFilter adjust : filterList) {
            if (adjust instanceof BrightnessFilter) {
                ((BrightnessFilter) adjust).setBrightness(value);
                updated = true;
            }
        }

        // First use of this adjustment: the filter joins filterGroup and the group is reinstalled
        // so the view picks up the new member.
        if (!updated) {
            filterGroup.addFilter(new BrightnessFilter(value));
            gpuImageView.setFilter(filterGroup);
        }

        // The parameter change alone does not redraw; requesting a render shows it.
        gpuImageView.requestRender();
    }

    /**
     * Progress is set after the bounds so it is placed within the range of the adjustment now
     * chosen.
     */
    private void setSeekBarRange(int max, int min, int val) {
        adjustSeekBar.setMax(max);
        adjustSeekBar.setMin(min);
        adjustSeekBar.setProgress(val);
    }

    /**
     * Apply contrast value for filter
     */
    private void applyContrast(int val) {
        // Same find-or-add pattern as applyBrightness, updating or appending a ContrastFilter with
        // the value mapped by FilterRanges.toContrast.
        float value = FilterRanges.toContrast(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof ContrastFilter) {
                ((ContrastFilter) adjust).setContrast(value);
                updated = true;
            }
        }

        if (!updated) {
            filterGroup.addFilter(new ContrastFilter(value));
            gpuImageView.setFilter(filterGroup);
        }

        gpuImageView.requestRender();
    }

    private void applyTone(int val) {
        // The tone slider drives a ShadowsFilter, mapped through FilterRanges.toShadows, using the
        // same find-or-add pattern.
        float value = FilterRanges.toShadows(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof ShadowsFilter) {
                ((ShadowsFilter) adjust).setShadows(value);
                updated = true;
            }
        }

        if (!updated) {
            filterGroup.addFilter(new ShadowsFilter(value));
            gpuImageView.setFilter(filterGroup);
        }

        gpuImageView.requestRender();
    }

    private void applySaturation(int val) {
        // The saturation slider drives a GrainFilter through FilterRanges.toGrain; a new one is
        // created with the fixed second argument 1f and only its grain is updated later.
        float value = FilterRanges.toGrain(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof GrainFilter) {
                ((GrainFilter) adjust).setGrain(value);
                updated = true;
            }
        }

        if (!updated) {
            filterGroup.addFilter(new GrainFilter(value, 1f));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    private void applyWarmth(int val) {
        // The warmth slider drives a VibranceFilter via FilterRanges.toVibrance; later calls
        // change only the vibrance, leaving the two 1f constructor arguments as first set.
        float value = FilterRanges.toVibrance(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof VibranceFilter) {
                ((VibranceFilter) adjust).setVibrance(value);
                updated = true;
            }
        }

        if (!updated) {
            filterGroup.addFilter(new VibranceFilter(value, 1f, 1f));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    private void applyHue(int val) {
        // The hue slider drives a ClarityFilter through FilterRanges.toClarity, following the same
        // update-or-append steps.
        float value = FilterRanges.toClarity(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof ClarityFilter) {
                ((ClarityFilter) adjust).setClarity(value);
                updated = true;
            }
        }

        if (!updated) {
            filterGroup.addFilter(new ClarityFilter(value));
            gpuImageView.setFilter(filterGroup);
        }

        gpuImageView.requestRender();
    }

    private void applyVignette(int val) {
        // The vignette slider maps through FilterRanges.toFade; VignetteFilter takes no value in
        // its constructor, so the amount is set on the new instance before it joins the group.
        float value = FilterRanges.toFade(val);
        boolean updated = false;

        List<BaseFilter> filterList = ((FilterGroup) gpuImageView.getFilter()).getFilters();

        for (BaseFilter adjust : filterList) {
            if (adjust instanceof VignetteFilter) {
                ((VignetteFilter) adjust).setAmount(value);
                updated = true;
            }
        }

        if (!updated) {
            VignetteFilter fade = new VignetteFilter();
            fade.setAmount(value);
            filterGroup.addFilter(fade);
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Apply current adjustment (7 items)
     */
    private void applyAdjustment(int adjustIndex, int val) {

        // Each case renders first and then stores the value, so reopening that adjustment restores
        // the slider to what was last drawn.
        switch (adjustIndex) {
            case 1:
                applyBrightness(val);
                brightness = val;
                break;
            case 2:
                applyContrast(val);
                contrast = val;
                break;
            case 3:
                applyHue(val);
                hue = val;
                break;
            case 4:
                applyTone(val);
                tone = val;
                break;
            case 5:
                applyWarmth(val);
                warmth = val;
                break;
            case 6:
                applySaturation(val);
                saturation = val;
                break;
            case 7:
                applyVignette(val);
                vignette = val;
                break;
            default:
                break;
        }
    }

    /**
     * Apply overlay mode (Texture, Noise, Adjustment).
     */
    private void applyOverlayMode () {
        // Each overlay branch rebuilds the thumbnails with that tab's saved index highlighted,
        // then installs the matching blend or the empty blend.
        if (overlayType.equals("TEXTURE")) {
            // The number passed here and in the noise branch picks which overlay set the source
            // loads; texture and noise differ only in it and in their index and opacity fields.
            textureSource = new OverlayFilterSource(getActivity(), 5);
            setupThumbnails(textureSource, textureIndex);

            // A saved non-empty choice is reinstalled as its blend filter so returning to a tab
            // shows the earlier pick.
            if (textureIndex > 0) {
                blendFilter = (BlendFilterItem) filterItems.get(textureIndex);
                textureBitmap = blendFilter.getTextureBitmap();
                gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), blendFilter.getFilterType(), textureBitmap));
                if (gpuImageView.getFilter() != null) {
                    // Restores this tab's own strength; with textureOpacity 40 the intensity
                    // becomes 0.4 and opacity is left at 0.4 for later saves.
                    opacity = textureOpacity/100f;
                    gpuImageView.getFilter().setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (textureIndex == 0) {
                // Empty slot: a screen blend of the initial bitmap at intensity 0 keeps a blend
                // filter installed without a chosen texture.
                BlendFilterItem emptyItem = new BlendFilterItem();
                emptyItem.setContext(requireContext());
                emptyItem.setFilterType(GpuFilterType.BLEND_SCREEN);
                gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), emptyItem.getFilterType(), initialBitmap));
                gpuImageView.getFilter().setIntensity(0);
                gpuImageView.requestRender();
            }

        } else if (overlayType.equals("NOISE")) {
            // Noise branch mirrors the texture branch but reads noiseIndex and noiseOpacity.
            textureSource = new OverlayFilterSource(getActivity(), 6);
            setupThumbnails(textureSource, noiseIndex);

            if (noiseIndex > 0) {
                blendFilter = (BlendFilterItem) filterItems.get(noiseIndex);
                textureBitmap = blendFilter.getTextureBitmap();
                gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), blendFilter.getFilterType(), textureBitmap));
                if (gpuImageView.getFilter() != null) {
                    opacity = noiseOpacity/100f;
                    gpuImageView.getFilter().setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (noiseIndex == 0) {
                BlendFilterItem emptyItem = new BlendFilterItem();
                emptyItem.setContext(requireContext());
                emptyItem.setFilterType(GpuFilterType.BLEND_SCREEN);
                gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), emptyItem.getFilterType(), initialBitmap));
                gpuImageView.getFilter().setIntensity(0);
                gpuImageView.requestRender();
            }

        } else {
            // Adjust mode starts a new group with only a zero brightness filter, dropping filters
            // added earlier; the stored slider values survive and are reapplied when their icons
            // are tapped.
            List<BaseFilter> filters = new LinkedList<>();
            filters.add(new BrightnessFilter(0));
            filterGroup = new FilterGroup(filters);
            gpuImageView.setFilter(filterGroup);
            gpuImageView.requestRender();
        }
    }

    /**
     * Shows one cached native ad in the add_view slot, or hides that slot when none is cached or
     * the chosen ad is null.
     */
    private void loadAd () {
        Random rad = new Random();
        // nextInt(2) yields 0 or 1, used only when at least three ads are cached.
        int position = rad.nextInt(2);

        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd;
            // With one or two ads cached the first is always used; with three or more, the first
            // or second is picked at random, e.g. 5 ads and a draw of 1 shows the second.
            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(position);
            }
            UnifiedNativeAdView adView = getView()
                    .findViewById(R.id.add_view);
            // A null entry in the cache hides the slot instead of binding an empty view.
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Must run before loadImage and applyOverlayMode because both use the views and seekbars
     * looked up here.
     */
    private void bindViews() {
        overlayRecycler = getView().findViewById(R.id.overlay_recycler);
        overlaySeekBar = getView().findViewById(R.id.overlay_seekbar);
        adjustSeekBar = getView().findViewById(R.id.adjust_seekbar);
        gpuImageView = getView().findViewById(R.id.img_overlay_gpu);

        txtNoise = getView().findViewById(R.id.txt_noise);
        txtTexture = getView().findViewById(R.id.txt_texture);
        txtAdjust = getView().findViewById(R.id.txt_adjust);

        // All seven adjustment icons route to onClick, where the view id chooses the adjustIndex.
        getView().findViewById(R.id.img_adjust_1).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_2).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_3).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_4).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_5).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_6).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_7).setOnClickListener(this);

        brightIcon = getView().findViewById(R.id.ic_bright);
        contrastIcon = getView().findViewById(R.id.ic_contrast);
        hueIcon = getView().findViewById(R.id.ic_hue);
        toneIcon = getView().findViewById(R.id.ic_tone);
        warmthIcon = getView().findViewById(R.id.ic_warmth);
        fadeIcon = getView().findViewById(R.id.ic_fade);
        vignetteIcon = getView().findViewById(R.id.ic_vignette);

        txtBright = getView().findViewById(R.id.txt_bright);
        txtContrast = getView().findViewById(R.id.txt_contrast);
        txtHue = getView().findViewById(R.id.txt_hue);
        txtTone = getView().findViewById(R.id.txt_tone);
        txtWarmth = getView().findViewById(R.id.txt_warmth);
        txtFade = getView().findViewById(R.id.txt_fade);
        txtVignette = getView().findViewById(R.id.txt_vignette);

        getView().findViewById(R.id.btn_overlay_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_overlay_save).setOnClickListener(this);
        getView().findViewById(R.id.txt_texture).setOnClickListener(this);
        getView().findViewById(R.id.txt_noise).setOnClickListener(this);
        getView().findViewById(R.id.btn_adjust).setOnClickListener(this);

        // Installs a group at once so the apply methods find a FilterGroup if they run before any
        // tab branch replaces the filter.
        List<BaseFilter> filters = new LinkedList<>();
        filters.add(new BrightnessFilter(0));
        filterGroup = new FilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        // Opens at the texture strength since the default tab is texture.
        overlaySeekBar.setMax(100);
        overlaySeekBar.setProgress(textureOpacity);
        overlaySeekBar.setOnProgressChangeListener(this);

        // Starts at 50 on a 0 to 100 scale, matching the brightness default selected by
        // adjustIndex 1.
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        adjustSeekBar.setOnProgressChangeListener(this);

    }

    /**
     * Colors the active tab label white and the others half white, shows only its underline, and
     * swaps between the overlay menu and the adjust menu.
     */
    private void updateTabs() {
        if (currentTab == tabTexture) {
            txtTexture.setTextColor(getContext().getResources().getColor(android.R.color.white));
            txtNoise.setTextColor(getContext().getResources().getColor(R.color.white_50));
            txtAdjust.setTextColor(getContext().getResources().getColor(R.color.white_50));

            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.VISIBLE);

            // The overlay seekbar is hidden while the empty slot is selected, since there is no
            // blend strength to change.
            if (textureIndex <= 0) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.menu_overlay).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.GONE);
        } else if (currentTab == tabNoise){
            txtNoise.setTextColor(getContext().getResources().getColor(android.R.color.white));
            txtTexture.setTextColor(getContext().getResources().getColor(R.color.white_50));
            txtAdjust.setTextColor(getContext().getResources().getColor(R.color.white_50));

            getView().findViewById(R.id.line_noise).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);

            if (noiseIndex <= 0) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }

            getView().findViewById(R.id.menu_overlay).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.GONE);
        } else {
            txtAdjust.setTextColor(getContext().getResources().getColor(android.R.color.white));
            txtTexture.setTextColor(getContext().getResources().getColor(R.color.white_50));
            txtNoise.setTextColor(getContext().getResources().getColor(R.color.white_50));

            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);

            if (noiseIndex <= 0) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }

            // The adjust tab hides the thumbnail strip and shows the seven adjustment icons
            // instead.
            getView().findViewById(R.id.menu_overlay).setVisibility(View.GONE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the caller's bitmap to the GPU view; filters installed later apply on top of it.
     */
    private void loadImage() {
        gpuImageView.setImage(currentBitmap);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs from onViewCreated once the layout exists: views are bound, the image loaded, the
     * initial mode applied, tabs drawn and then the ad filled.
     */
    public void initFragment() {
        AdLoader.prepare();
        AdLoader.preload();
        bindViews();
        loadImage();

        // The overlay argument defaults to TEXTURE when absent, so applyOverlayMode always has a
        // non-null type.
        overlayType = getArguments().getString("overlay", "TEXTURE");
        // Resets the texture pick so a fresh screen opens with the empty slot highlighted.
        textureIndex = 0;
        // Called before updateTabs because updateTabs reads the seekbar and menus that this mode
        // setup prepares.
        applyOverlayMode();
        updateTabs();

        // load ads
        loadAd();
    }

    @Override
    public void handleBack() {

    }

    /**
     * Ids drive tab switches, adjustment selection, exit and save; after the switch the adjustment
     * highlight is redrawn unless a save branch returned early.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_overlay_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_overlay_save:
                // In the adjust tab the filter group currently on the view is rendered as-is onto
                // currentBitmap.
                if (currentTab == tabAdjust) {
                    // applyFilter reports through a callback, so the result is delivered later to
                    // saveResult rather than returned.
                    GpuFilterFactory.applyFilter(currentBitmap, gpuImageView.getFilter(), new BitmapResultListener() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            saveResult(bitmap);
                        }
                    });
                    return;
                } else {
                    // Nothing chosen in any overlay tab: leaving without a result is treated as a
                    // cancel.
                    if (blendFilter == null) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }

                    if (currentTab == tabTexture) {
                        // The selected slot is empty for this tab even if an earlier pick left
                        // blendFilter set, so save also exits without rendering.
                        if (textureIndex == 0 || textureIndex == -1) {
                            requireActivity().getSupportFragmentManager().popBackStack();
                            return;
                        }

                    } else if (currentTab == tabNoise ) {
                        if (noiseIndex == 0 || noiseIndex == -1) {
                            requireActivity().getSupportFragmentManager().popBackStack();
                            return;
                        }
                    }
                    // A new blend filter is created for the off-screen render from the stored item
                    // type and texture, using the same opacity the preview shows.
                    BaseFilter saveFilter = GpuFilterFactory.createBlendFilter(getActivity(),
                            blendFilter.getFilterType(), textureBitmap);

                    saveFilter.setIntensity(opacity);

                    GpuFilterFactory.applyFilter(currentBitmap, saveFilter, new BitmapResultListener() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            saveResult(bitmap);
                        }
                    });

                }
                break;
            // The tab state and labels change before overlayType, then the slider is set to the
            // noise strength and the mode rebuilds the strip and filter.
            case R.id.txt_noise:
                currentTab = tabNoise;
                updateTabs();
                overlayType = "NOISE";
                overlaySeekBar.setProgress(noiseOpacity);
                applyOverlayMode();
                break;
            case R.id.txt_texture:
                currentTab = tabTexture;
                updateTabs();
                overlayType = "TEXTURE";
                overlaySeekBar.setProgress(textureOpacity);
                applyOverlayMode();
                break;

            // Switching to adjust resets the group, then brightness is reselected and reapplied
            // from its stored value so the group is not empty of user settings.
            case R.id.btn_adjust:
                currentTab = tabAdjust;
                updateTabs();
                overlayType = "ADJUST";
                applyOverlayMode();
                adjustIndex = 1;
                setSeekBarRange(100, 0, brightness);
                applyBrightness(brightness);
                break;

            // Each icon marks its adjustment as current, restores the slider range and stored
            // value, and reapplies it so the filter exists in the group.
            case R.id.img_adjust_1:
                currentTab = tabAdjust;
                adjustIndex = 1;
                setSeekBarRange(100, 0, brightness);
                applyBrightness(brightness);
                break;

            case R.id.img_adjust_2:
                currentTab = tabAdjust;
                adjustIndex = 2;
                setSeekBarRange(100, 0, contrast);
                applyContrast(contrast);
                break;

            case R.id.img_adjust_3:
                currentTab = tabAdjust;
                adjustIndex = 3;
                setSeekBarRange(100, 0, hue);
                applyHue(hue);
                break;

            case R.id.img_adjust_4:
                currentTab = tabAdjust;
                adjustIndex = 4;
                setSeekBarRange(100, 0, tone);
                applyTone(tone);
                break;

            // Warmth is the one case with range 25 to 50; the same bounds are used by
            // restoreAdjustValue.
            case R.id.img_adjust_5:
                currentTab = tabAdjust;
                adjustIndex = 5;
                setSeekBarRange(50, 25, warmth);
                applyWarmth(warmth);
                break;

            case R.id.img_adjust_6:
                currentTab = tabAdjust;
                adjustIndex = 6;
                setSeekBarRange(100, 0, saturation);
                applySaturation(saturation);
                break;

            case R.id.img_adjust_7:
                currentTab = tabAdjust;
                adjustIndex = 7;
                setSeekBarRange(100, 0, vignette);
                applyVignette(vignette);
                break;

        }
        // Runs for every click that reaches here, so the yellow highlight always follows
        // adjustIndex.
        updateAdjustHighlight();
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }

    /**
     * One listener serves both seekbars; the bar's view id picks whether the value is a blend
     * strength or an adjustment value.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.getId() == R.id.overlay_seekbar) {
            // Any tab other than texture writes to noiseOpacity, so a change made while on the
            // adjust tab is stored there.
            if (currentTab == tabTexture) {
                textureOpacity = value;
            } else {
                noiseOpacity = value;
            }
            // Converts percent to intensity, e.g. 65 gives 0.65, and keeps it in opacity for the
            // next save.
            if (gpuImageView.getFilter() != null) {
                opacity = value/100f;
                gpuImageView.getFilter().setIntensity(opacity);
                gpuImageView.requestRender();
            }
        } else if (seekBar.getId() == R.id.adjust_seekbar) {
            // adjustIndex set by the last icon tap decides which filter this value reaches and
            // which stored field it updates.
            applyAdjustment(adjustIndex, value);
        }
    }

    /**
     * The listener and bitmap go into fields rather than the bundle, so this factory must be used
     * to create the fragment.
     */
    public static OverlayEditFragment newInstance(Bundle bundle, ResultListener resultListener, Bitmap currentBitmap) {
        OverlayEditFragment fragment = new OverlayEditFragment();
        fragment.resultListener = resultListener;
        fragment.currentBitmap = currentBitmap;
        // Starting both fields on one reference gives the empty blend slot the unedited image.
        fragment.initialBitmap = currentBitmap;

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Accepts only a usable new bitmap: a null, recycled, unchanged reference or missing listener
     * is ignored and the fragment stays open.
     */
    private void saveResult (Bitmap bitmap) {
        if (bitmap != currentBitmap && bitmap != null &&
                !bitmap.isRecycled() &&
                resultListener != null) {

                // The result is stored before notifying, then the fragment removes itself from the
                // back stack.
                currentBitmap = bitmap;
                    resultListener.onBitmapReady(currentBitmap);
                    getActivity().getSupportFragmentManager().popBackStack();

        }
    }
    /**
     * Inflated without attaching to the container; the fragment manager adds the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up here rather than in onCreate because bindViews needs getView() to be
        // non-null.
        initFragment();
    }
    /**
     * Fills a native ad view from the ad's assets; the views are registered first so the getters
     * below return them.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Call to action and headline are set without null checks; icon, star rating and
        // advertiser are checked before use.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon leaves its space reserved with INVISIBLE rather than collapsing the
        // layout.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Advertiser text is only set when no star rating exists; with a rating present the
        // advertiser view keeps its layout state.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Bind the native ad to the populated view.
        adView.setNativeAd(nativeAd);
    }
    /**
     * Set thumbnails for Adapter
     * @param source: filter group source
     * @param selectedIndex: the selected position of selected filter item.
     */
    private void setupThumbnails(FilterSource source, int selectedIndex) {
        // Reserves one extra slot ahead of the source items: with 4 items the list has 5 entries,
        // slot 0 being the empty choice.
        int count = source.getCount() + 1;
        filterItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                filterItems.add(null);
            } else {
                // Items are read from the textureSource field while the count came from the source
                // parameter; applyOverlayMode passes the same object for both.
                filterItems.add(textureSource.getItem(i - 1));
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(layoutManager);
        // The adapter is rebuilt each time, taking the saved index so the highlight matches the
        // restored filter.
        filterAdapter = new OverlayAdapter(requireContext(), filterItems, selectedIndex).setOnOverlaySelectedListener(this);
        overlayRecycler.setAdapter(filterAdapter);
    }

    /**
     * Called by the adapter when a thumbnail is tapped; index follows filterItems, so 0 is the
     * empty slot.
     */
    @Override
    public void onOverlaySelected(int filterType, int index) {
        if (index == 0) {
            overlaySeekBar.setVisibility(View.INVISIBLE);
        } else {
            overlaySeekBar.setVisibility(View.VISIBLE);
        }

        lastSelectedIndex = index;

        // The pick is stored only for the overlay tab shown, so each tab remembers its own choice.
        if (currentTab == tabNoise) {
            noiseIndex = index;
         } else if (currentTab == tabTexture) {
            textureIndex = index;
        }

        // Source items are cast to BlendFilterItem, which the overlay source is expected to
        // supply.
        if (index != 0) {
            blendFilter = (BlendFilterItem) filterItems.get(index);
            textureBitmap = blendFilter.getTextureBitmap();
            gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), blendFilter.getFilterType(), textureBitmap));
            // Uses the opacity left by the last slider move or tab setup rather than reading the
            // tab's own percent field.
            gpuImageView.getFilter().setIntensity(opacity);
            gpuImageView.requestRender();
        } else {
            // Selecting the empty slot installs the zero-intensity screen blend of the initial
            // bitmap, as applyOverlayMode does.
            BlendFilterItem emptyItem = new BlendFilterItem();
            emptyItem.setContext(requireContext());
            emptyItem.setFilterType(GpuFilterType.BLEND_SCREEN);
            gpuImageView.setFilter(GpuFilterFactory.createBlendFilter(getActivity(), emptyItem.getFilterType(), initialBitmap));
            gpuImageView.getFilter().setIntensity(0);
            gpuImageView.requestRender();
        }
    }

    /**
     * Resets all seven adjustment labels and icons to white, then tints only the current one
     * yellow.
     */
    private void updateAdjustHighlight() {
        txtBright.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtContrast.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtWarmth.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtFade.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtVignette.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtHue.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        txtTone.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));

        brightIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));

        // An adjustIndex outside 1 to 7 leaves every item white.
        switch (adjustIndex) {
            case 1:
                txtBright.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                brightIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            case 2:
                txtContrast.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            case 3:
                txtHue.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            case 4:
                txtTone.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            case 5:
                txtWarmth.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            // Index 6 tints the fade label and icon, index 7 the vignette ones, matching the
            // img_adjust_6 and img_adjust_7 slots.
            case 6:
                txtFade.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
            case 7:
                txtVignette.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_yellow));
                break;
        }
    }
}
