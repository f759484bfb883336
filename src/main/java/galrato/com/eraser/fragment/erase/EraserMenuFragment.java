/*
 * Lets the user adjust the eraser brush with two seek bars and forwards each change to a
 * SizeListener. The factory stores the listener and the enable flags; onCreate reads the flags
 * back, and onViewCreated builds the bars from EraserFragment's static brush values. Each progress
 * change is routed to one listener method according to which bar produced it.
 */
package galrato.com.eraser.fragment.erase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import galrato.android.eraser.R;
import galrato.com.eraser.image.AppLog;

/**
 * Two seek bars relay brush size and offset progress to SizeListener. The enable flags are kept
 * in the arguments, and an instance the system recreates takes the nearest parent fragment that
 * is a SizeListener as its listener.
 */
public class EraserMenuFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar sizeSeekBar;
    private AppCompatSeekBar offsetSeekBar;
    private int sizeValue, offsetValue;
    private SizeListener listener = null;

    private boolean sizeEnabled = true;
    private boolean offsetEnabled = true;

    /**
     * The listener is held only in a field, not in the bundle, so it is gone after the system
     * recreates the fragment; onAttach then fills it from a parent.
     */
    public static EraserMenuFragment newInstance(SizeListener listener, boolean size, boolean offset) {
        EraserMenuFragment fragment = new EraserMenuFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putBoolean("offset", offset);
        args.putBoolean("size", size);
        fragment.setArguments(args);

        AppLog.log("mListener " + fragment.listener);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The loop stops as soon as a listener is set, so one passed to newInstance is kept, and
        // otherwise the nearest SizeListener ancestor wins.
        for (Fragment f = getParentFragment(); listener == null && f != null; f = f.getParentFragment()) {
            if (f instanceof SizeListener) {
                listener = (SizeListener) f;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key falls back to true, matching the field defaults.
            offsetEnabled = getArguments().getBoolean("offset", true);
            sizeEnabled = getArguments().getBoolean("size", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_eraser, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSeekBars();
    }

    private void setupSeekBars() {
        // getView() is non-null here only because this runs from onViewCreated.
        sizeSeekBar = getView().findViewById(R.id.seekbar_size);
        offsetSeekBar = getView().findViewById(R.id.seekbar_offser);

        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        offsetSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));

        sizeSeekBar.setMax(100); // min width will be 20
        offsetSeekBar.setMax(300);

        // Progress is brushSize minus 20, so a brushSize of 50 shows as 30.
        sizeSeekBar.setProgress((int) (EraserFragment.brushSize) - 20);
        offsetSeekBar.setProgress(EraserFragment.brushWidth);

        // The listener is attached after the initial setProgress calls, so those start values are
        // not sent back to SizeListener.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);

        // A disabled bar still shows its progress but ignores touches.
        sizeSeekBar.setEnabled(sizeEnabled);
        offsetSeekBar.setEnabled(offsetEnabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so programmatic progress changes are forwarded too.
        sizeValue = progress;
        offsetValue = progress;
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                if (listener != null) {
                    listener.onSizeChanged(sizeValue);
                }
                break;

            case R.id.seekbar_offser:
                if (listener != null) {
                    listener.onOffsetChanged(offsetValue);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both methods receive the raw seek-bar progress: 0 to 100 for size, 0 to 300 for offset.
     */
    public interface SizeListener {
        void onSizeChanged(int progress);
        void onOffsetChanged(int progress);
    }
}
