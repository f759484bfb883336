/*
 * Shows a seek bar whose position is passed on as an opacity value to a listener given at
 * creation, plus a bottom bar that can be hidden. The bar starts from the shared
 * AdLoader.stickerOpacity value, and each later change reaches OpacityListener.onOpacityChanged.
 */
package galrato.com.eraser.editor;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.image.AdLoader;

public class OpacityFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set only through newInstance and kept in this field rather than in the arguments, so every
     * call through it is null-checked.
     */
    private OpacityListener listener;
    private AppCompatSeekBar seekBar;
    private LinearLayout bottomBar;


    public static OpacityFragment newInstance(Bundle bundle, OpacityListener listener) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from onViewCreated, because getView() is null until the layout has been inflated.
     */
    private void initViews() {
        seekBar = getView().findViewById(R.id.seekbar_opacity);
        bottomBar = getView().findViewById(R.id.bottombar_opacity_sticker);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Progress runs from 0 to 225 and is passed on unchanged, so the listener receives
        // opacities in that range.
        seekBar.setMax(225);
        seekBar.setProgress(AdLoader.stickerOpacity);
        // Registered after setProgress, so setting the starting position does not notify the
        // listener.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Works only after onViewCreated, since bottomBar is assigned in initViews.
     */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) listener.onOpacityChanged(progress);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void handleBack() {

    }

    public interface OpacityListener {
        void onOpacityChanged(int opacity);
    }
}
