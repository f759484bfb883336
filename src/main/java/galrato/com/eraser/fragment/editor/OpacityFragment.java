/*
 * Shows a seek bar from 0 to 255 and reports each progress change to an OnOpacityChangedListener.
 * The starting value comes from the OPACITY argument, defaulting to 255, and setOpacity moves the
 * bar later. Changes from the user and from code are both reported.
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

import com.lib.collageview.util.CollageLog;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.BaseFragment;

public class OpacityFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    public static final String OPACITY_KEY = "OPACITY";

    private OnOpacityChangedListener listener;
    private AppCompatSeekBar seekBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity_sticker_editor, container, false);
    }

    /**
     * Valid only after onViewCreated has found the seek bar. When the value changes, it also fires
     * onOpacityChanged.
     */
    public void setOpacity(int opacity) {
        seekBar.setProgress(opacity);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setOpacity and the initial setProgress also reach the
        // listener.
        if (listener != null)
            listener.onOpacityChanged(progress);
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

    public OpacityFragment setOnOpacityChangedListener(OnOpacityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must be non-null here; getInt falls back to 255 when the key is missing.
        int opacity = bundle.getInt(OPACITY_KEY, 255);

        seekBar = view.findViewById(R.id.sb_opacity_sticker);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        CollageLog.log("Opacity "+opacity);
        // Attached before setProgress, so the starting value is reported if a listener is already
        // set.
        seekBar.setOnSeekBarChangeListener(this);
        // setMax must come before setProgress because progress is clamped to the current max, 100
        // by default: an opacity of 200 set first would read as 100.
        seekBar.setMax(255);
        seekBar.setProgress(opacity);
    }

    public interface OnOpacityChangedListener {
        void onOpacityChanged(int opacity);
    }

}
