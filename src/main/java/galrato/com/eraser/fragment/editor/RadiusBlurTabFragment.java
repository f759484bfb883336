/*
 * Drives a single blur radius seek bar, limited to 0–40, that is restored from and saved to
 * PrefsManager under KEY_RADIUS_BLUR. initViews runs from onViewCreated. It binds the expand
 * button to item 0 of the editor fragment's listener, styles the bar, sets its range and restores
 * the saved value before attaching the change listener. Nothing happens while dragging: the value
 * is saved and reported only in onStopTrackingTouch, once per gesture.
 */
package galrato.com.eraser.fragment.editor;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.image.PrefsManager;

public class RadiusBlurTabFragment extends MenuFragment implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = RadiusBlurTabFragment.class.getSimpleName();
    private AppCompatSeekBar radiusSeekBar = null;

    private RadiusChangeListener radiusListener;

    public RadiusBlurTabFragment() {

    }

    public static RadiusBlurTabFragment newInstance() {
        RadiusBlurTabFragment fragment = new RadiusBlurTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_radius_blur, null, false);
        return rootView;
    }

    /**
     * define view and initiate its value
     */
    public void initViews() {
        setListener((OnItemSelectedListener) findEditorFragment());

        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemSelected(0);
                }
            }
        });
        // The bar, its drawable and the color resources are all read from the inflated view, so
        // this runs only after onCreateView.
        radiusSeekBar = getView().findViewById(R.id.discreteRadiusBlur);
        radiusSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        radiusSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color
                .color_text), PorterDuff.Mode.SRC_IN);

        // Max is set before setProgress, so a saved value above 40 is clamped to 40.
        radiusSeekBar.setMax(40);
        final int radius = PrefsManager.getInstance().getInt("KEY_RADIUS_BLUR", 0);
        radiusSeekBar.setProgress(radius);
        radiusSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the final position from the bar itself, since this callback carries no progress
        // argument.
        final int progress = seekBar.getProgress();
        LogUtils.log(TAG, "onStopTrackingTouch=" + progress);
        switch (seekBar.getId()) {
            case R.id.discreteRadiusBlur:

                // Example: releasing at 12 stores 12 and then calls onRadiusChanged(12, 0, 40).
                PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", progress);

                if (radiusListener != null) {
                    radiusListener.onRadiusChanged(progress, 0, radiusSeekBar.getMax());
                }
                break;
        }
    }

    /////LIFE CYCLE
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * setter
     */

    public RadiusBlurTabFragment setRadiusChangeListener(RadiusChangeListener listener) {
        // Returns this for chaining.
        radiusListener = listener;
        return this;
    }

    public static interface RadiusChangeListener {
        void onRadiusChanged(int progress, int from, int to);
    }
}
