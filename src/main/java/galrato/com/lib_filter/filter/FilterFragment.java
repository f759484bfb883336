/*
 * Shows the photo with one GPU filter at a time, over a horizontal list of every filter in FILTERS
 * with a small preview. newInstance passes the photo, the listener and an optional native ad in
 * through fields. onViewCreated sets up the preview, fills the list with a small copy and starts a
 * thread that renders the filter thumbnails. A tap calls selectFilter, which moves the border and
 * swaps the preview's filter. The selected index is shared by the list, the preview and onClick.
 */
package galrato.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.border.BorderImageView;
import galrato.com.lib_filter.filter.gpu.GPUImageView;
import galrato.com.lib_filter.filter.gpu.GpuFilterFactory;
import galrato.com.lib_filter.filter.gpu.GpuFilterType;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The filter screen: the photo with the picked filter, over a row of the filters with thumbnails.
 * Apply hands the filtered photo to the listener and closes; close leaves the photo as it was.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {

    public interface FilterListener {
        void onFilterApplied(Bitmap bitmap);
    }

    /**
     * The filters offered, "none" first.
     */
    public static final GpuFilterType[] FILTERS = {GpuFilterType.NOFILTER, GpuFilterType.GRAYSCALE,
            GpuFilterType.SEPIA, GpuFilterType.MONOCHROME, GpuFilterType.INVERT, GpuFilterType.CONTRAST,
            GpuFilterType.BRIGHTNESS, GpuFilterType.SATURATION, GpuFilterType.EXPOSURE, GpuFilterType.GAMMA,
            GpuFilterType.HUE, GpuFilterType.WHITE_BALANCE, GpuFilterType.RGB, GpuFilterType.SHARPEN,
            GpuFilterType.HIGHLIGHT_SHADOW, GpuFilterType.VIGNETTE, GpuFilterType.POSTERIZE,
            GpuFilterType.EMBOSS, GpuFilterType.SOBEL_EDGE_DETECTION, GpuFilterType.GSBLUR};

    /**
     * The full-size photo: shown in the preview, scaled down for the thumbnails and filtered on
     * apply.
     */
    private Bitmap bitmap;
    private FilterListener listener;
    private UnifiedNativeAd nativeAd;
    private GPUImageView gpuImageView;
    private FilterAdapter adapter;
    /**
     * Index into FILTERS; it starts at 0, the no-filter entry.
     */
    private int selected;

    public static FilterFragment newInstance(Bitmap bitmap, FilterListener listener, UnifiedNativeAd nativeAd) {
        FilterFragment fragment = new FilterFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        fragment.nativeAd = nativeAd;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gpuImageView = view.findViewById(R.id.img_filter_gpu);
        gpuImageView.setImage(bitmap);
        view.findViewById(R.id.btn_filter_close).setOnClickListener(this);
        view.findViewById(R.id.btn_filter_apply).setOnClickListener(this);

        RecyclerView recycler = view.findViewById(R.id.filter_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Thumbnails are 120 pixels wide with the photo's proportions: a 1000x750 photo gives
        // 120x90, and a very wide one such as 2000x10 gives 0, which is raised to 1.
        adapter = new FilterAdapter(Bitmap.createScaledBitmap(bitmap, 120,
                Math.max(1, 120 * bitmap.getHeight() / bitmap.getWidth()), true));
        recycler.setAdapter(adapter);
        renderThumbnails(recycler);

        UnifiedNativeAdView adView = view.findViewById(R.id.add_view);
        // The ad view is filled only when an ad was passed, and only its headline is set.
        if (nativeAd != null) {
            adView.setVisibility(View.VISIBLE);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.setNativeAd(nativeAd);
        }
    }

    /**
     * Renders each filter onto the small photo off the main thread; each thumbnail shows the
     * plain photo until its rendering arrives.
     */
    private void renderThumbnails(final RecyclerView recycler) {
        // These filter objects are separate from the preview's, one per FILTERS entry in the same
        // order.
        final List<GPUImageFilter> filters = new ArrayList<>();
        for (GpuFilterType type : FILTERS) {
            filters.add(GpuFilterFactory.createFilter(type));
        }
        // At this point every entry holds the same plain thumbnail, so entry 0 serves as the input
        // for all filters.
        final Bitmap thumb = adapter.thumbnails.get(0);
        new Thread(() -> {
            // A one-element array lets the callback count results; the count maps the nth result
            // to list position n, so it relies on results arriving in the order of the filter
            // list.
            final int[] index = {0};
            GPUImage.getBitmapForMultipleFilters(thumb, filters, result -> {
                final int position = index[0]++;
                // The list is changed on the main thread through post, not on the worker thread.
                recycler.post(() -> {
                    adapter.thumbnails.set(position, result);
                    adapter.notifyItemChanged(position);
                });
            });
        }).start();
    }

    /**
     * Shows the filter at this position of the list on the photo.
     */
    public void selectFilter(int position) {
        // Both the old and the new position are rebound, so the border leaves one item and appears
        // on the other.
        int previous = selected;
        selected = position;
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(position);
        // A fresh filter is made for the preview each time, and requestRender redraws it.
        gpuImageView.setFilter(GpuFilterFactory.createFilter(FILTERS[position]));
        gpuImageView.requestRender();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_filter_apply) {
            // Index 0 is NOFILTER, so the photo object itself is returned with no filtering.
            if (selected == 0) {
                listener.onFilterApplied(bitmap);
            } else {
                // The filtered result reaches the listener through the callback given to
                // applyFilter.
                GpuFilterFactory.applyFilter(bitmap, GpuFilterFactory.createFilter(FILTERS[selected]),
                        result -> listener.onFilterApplied(result));
            }
        }
        // Both buttons close the screen; close returns nothing to the listener.
        getParentFragmentManager().popBackStack();
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

        /**
         * Holds one entry per filter: at first all the same small photo, then each replaced by its
         * rendering.
         */
        private final List<Bitmap> thumbnails = new ArrayList<>();

        FilterAdapter(Bitmap thumbnail) {
            for (int i = 0; i < FILTERS.length; i++) {
                thumbnails.add(thumbnail);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.image.setImageBitmap(thumbnails.get(position));
            holder.image.setBorderColor(Color.rgb(0, 235, 232));
            holder.image.setBorderWidth(2);
            // Only the item at selected shows its border.
            holder.image.setShowBorder(position == selected);
            // Example: SOBEL_EDGE_DETECTION is shown as sobel edge detection.
            holder.name.setText(FILTERS[position].name().replace('_', ' ').toLowerCase(Locale.US));
            // The position is read at click time, so the tap uses the holder's current position
            // rather than the one it was bound at.
            holder.itemView.setOnClickListener(v -> selectFilter(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // Always FILTERS.length, matching the thumbnails list.
            return FILTERS.length;
        }

        class Holder extends RecyclerView.ViewHolder {

            private final BorderImageView image;
            private final TextView name;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.img_filter);
                name = itemView.findViewById(R.id.txt_filter);
            }
        }
    }
}
