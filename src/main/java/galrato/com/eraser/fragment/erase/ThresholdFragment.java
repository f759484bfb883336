/*
 * Shows a seek bar for picking a threshold from 0 to 50, starting at EraserFragment.tolerance. The
 * listener given to newInstance is told the value only when the user lifts their finger, not on
 * each step.
 */
package galrato.com.eraser.fragment.erase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import galrato.android.eraser.R;

public class ThresholdFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar thresholdBar;
    /**
     * Set only by newInstance, so an instance built with the no-arg constructor reports nothing.
     */
    private ThresholdListener listener = null;
    private int progress;

    public interface ThresholdListener {
        /**
         * Receives the seek bar progress, in the range 0 to 50.
         */
        void onThresholdSelected(int width);
    }

    public static ThresholdFragment newInstance(ThresholdListener listener) {
        ThresholdFragment fragment = new ThresholdFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress=progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Matching on the id limits reports to the threshold bar.
        switch (seekBar.getId()) {
            case R.id.seekbar_threshold:
                if (listener != null) {
                    listener.onThresholdSelected(seekBar.getProgress());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_target, container, false);
    }

    private void initSeekBar() {
        thresholdBar = getView().findViewById(R.id.seekbar_threshold);
        // The maximum is set before the progress, so a stored tolerance of 70 shows as 50. The
        // listener is attached last, so this initial setProgress does not call onProgressChanged.
        thresholdBar.setMax(50);
        thresholdBar.setProgress(EraserFragment.tolerance);
        thresholdBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSeekBar();
    }

}
