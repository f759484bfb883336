/*
 * Lays a flare overlay over the image held in BitmapStore.firstBitmap and, on save, merges the two
 * into a new bitmap in BitmapStore.secondBitmap. onViewCreated runs a fixed order:
 * AdLoader.load(), then bindViews (every later step reads the views it stores), then the source
 * image, then the flare strip and the banner. When FlareView reports a size change, a delayed task
 * fits it to the image's drawn rectangle and shows group 0. Picking a strip item swaps the group,
 * and groupAlpha, kept in step with the seek bar, is applied again on every group change.
 */
package galrato.com.eraser.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrato.core.BannerAdLoader;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.FlareAdapter;
import galrato.com.eraser.custom.flares.FlareGroupAdapter;
import galrato.com.eraser.custom.flares.FlareItem;
import galrato.com.eraser.custom.flares.FlareGroupItem;
import galrato.com.eraser.custom.flares.FlareView;
import galrato.com.eraser.custom.flares.TagImageView;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.image.AdLoader;

public class FlaresFragment extends Fragment implements FlareView.SizeChangedListener,
        FlareAdapter.FlareSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar seekBar;
    private RecyclerView recyclerView;
    private FlareView flareView;
    private TagImageView tagImageView;
    private Bitmap sourceBitmap;
    private FlareGroupAdapter flaresAdapter;
    /**
     * Current overlay alpha; the seek bar runs 0..100, so the overlay starts at the top of that
     * range.
     */
    private int groupAlpha = 100;
    private FrameLayout adsContainer;
    private FlareAdapter toolAdapter;

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // AdLoader.flarePaths is read here, after AdLoader.load() has already run in
        // onViewCreated.
        toolAdapter = new FlareAdapter(getActivity(), AdLoader.flarePaths).setOnFlareSelectedListener(this);
        recyclerView.setAdapter(toolAdapter);
    }

    private void bindViews() {
        seekBar = getView().findViewById(R.id.flares_seekbar);
        recyclerView = getView().findViewById(R.id.flares_rview);
        flareView = getView().findViewById(R.id.flare_view);
        tagImageView = getView().findViewById(R.id.flare_image);
        getView().findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_flares_save).setOnClickListener(this);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.color_yellow),
                PorterDuff.Mode.SRC_IN);
        // The initial setProgress runs before the listener is attached on the next lines, so it
        // does not call onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(groupAlpha);
        seekBar.setOnSeekBarChangeListener(this);
        flareView.setSizeChangedListener(this);
        flaresAdapter = new FlareGroupAdapter(getActivity());
        FlareItem[] groups = new FlareItem[flaresAdapter.getCount()];
        for (int i = 0; i < flaresAdapter.getCount(); i++) {
            groups[i] = flaresAdapter.getFlare(i);
        }

    }

    private void loadSourceImage() {
        // The fragment shares this bitmap and does not copy it; save works on a copy instead.
        sourceBitmap = BitmapStore.firstBitmap;
        tagImageView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onResume(){

        super.onResume();

    }
    @Override
    public void onFlareSelected(int lastSelectValue, int newSelectValue) {
        // The strip position is used directly as an index into flaresAdapter, so both lists must
        // keep the same order and length.
        flareView.setFlareGroup(((FlareGroupItem) flaresAdapter.getFlare(newSelectValue)).getFlareGroup());
        flareView.setGroupAlpha(groupAlpha);
        // Both the old and the new position are redrawn.
        toolAdapter.notifyItemChanged(lastSelectValue);
        toolAdapter.notifyItemChanged(newSelectValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set only through newInstance; a fragment created any other way keeps it null.
     */
    private FlareSaveListener saveListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_flares_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_flares_save:
                // copy gives a separate, mutable ARGB_8888 bitmap, so the flare is drawn without
                // touching firstBitmap.
                Bitmap resultSrc = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resultSrc);
                Bitmap flare = flareView.getFlareBitmap();
                if (flare != null && !flare.isRecycled()) {
                    // The flare bitmap is view-sized and is stretched to the source's full size;
                    // for example, a 540x720 overlay drawn onto a 1080x1440 source is scaled by 2
                    // in each direction.
                    canvas.drawBitmap(flare, null,
                            new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), null);
                }
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "FLARE");
                // Bitmap.copy can return null, so the result is stored only if a new, live bitmap
                // was made.
                if (resultSrc != sourceBitmap && resultSrc != null && !resultSrc.isRecycled()) {
                    BitmapStore.secondBitmap = resultSrc;
                    // With no listener the result is still stored in secondBitmap, but the
                    // fragment stays on screen.
                    if (saveListener != null) {
                        saveListener.onFlareSaved(bundle);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for user and programmatic changes alike; the value goes straight to the overlay.
        groupAlpha = progress;
        flareView.setGroupAlpha(groupAlpha);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface FlareSaveListener {
        public void onFlareSaved(Bundle bundle);
    }

    /**
     * The listener is kept in a plain field and is not put in the fragment's arguments.
     */
    public static FlaresFragment newInstance(FlareSaveListener listener) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.saveListener = listener;
        return fragment;
    }

    private void setupAds(View view) {
        adsContainer = view.findViewById(R.id.container_ads_banner);
        BannerAdLoader.with(requireActivity(), adsContainer)
                .setListener(new BannerAdLoader.Listener() {
                    @Override
                    public void onAdFailed(int errorCode) {
                        // The banner area is hidden on failure and shown only when an ad loads, so
                        // it takes no room until then.
                        adsContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        adsContainer.setVisibility(View.VISIBLE);
                    }
                })
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_flares, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdLoader.load();
        bindViews();
        loadSourceImage();
        setupRecycler();
        setupAds(view);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The 100 ms delay lets the image view finish layout before its draw rectangle is read;
        // the Handler posts to the looper of the thread that reports the size change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the task running after the view fields have gone.
                if (flareView == null || tagImageView == null) return;
                tagImageView.invalidate();
                // Fit the flare overlay to the area where the image is actually drawn
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
                if (layoutParams != null) {
                    RectF rectF = tagImageView.getDrawImageRect();
                    // Adding 0.5 before the int cast rounds to nearest, so a height of 719.6
                    // becomes 720 instead of 719.
                    layoutParams.height = (int) (rectF.height() + 0.5f);
                    layoutParams.width = (int) (rectF.width() + 0.5f);
                    flareView.setLayoutParams(layoutParams);
                    // Every size change resets the overlay to group 0, replacing any group picked
                    // earlier.
                    flareView.setFlareGroup(((FlareGroupItem) flaresAdapter.getFlare(0)).getFlareGroup());
                    flareView.setGroupAlpha(groupAlpha);
                    flareView.invalidate();
                }
            }
        }, 100);

    }

}
