/*
 * Shows a panel with a blur seek bar, a count seek bar, and save and close buttons, and passes the
 * user's choices to a CascadeListener. newInstance stores the listener and the starting values.
 * onViewCreated then calls initViews, which finds the views, styles the bars and sets their
 * progress before attaching this fragment as their listener. Count changes reach the host on every
 * progress step, but the blur value is sent only when the user lets go of its bar.
 */
package galrato.com.eraser.effect.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import galrato.android.eraser.R;

public class CascadeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Set only by newInstance and not kept in the arguments bundle, so a fragment that the system
     * recreates through the empty constructor has no listener. Every callback checks for null
     * first, so in that case the buttons and bars report nothing.
     */
    private CascadeListener listener;
    private AppCompatSeekBar blurSeekBar, countSeekBar;

    private int blurValue = 15;
    private int countValue = 3;

    public CascadeFragment() {
        // Required empty public constructor
    }

    public static CascadeFragment newInstance(CascadeListener listener, int blurValue, int countValue) {
        CascadeFragment fragment = new CascadeFragment();

        fragment.listener = listener;
        fragment.blurValue = blurValue;
        fragment.countValue = countValue;

        return fragment;
    }



    /**
     * Must run after onCreateView has returned the layout, because getView() is null before that
     * and each lookup here would throw.
     */
    private void initViews() {


        blurSeekBar = getView().findViewById(R.id.seekbar_sblur);
        countSeekBar = getView().findViewById(R.id.seekbar_scount);

        getView().findViewById(R.id.btn_save_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        // set seekbar's custom thumb style and color
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_IN);

        countSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        countSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_IN);


        // Progress is set before the change listeners are attached below, so these starting values
        // do not call onCountChanged on the host.
        blurSeekBar.setProgress(blurValue);
        countSeekBar.setProgress(countValue);
        // The default maximum of 100 keeps the progress set above as given. Lowering the maximum
        // to 3 afterwards clamps a larger count, so a countValue of 5 shows as 3, and the bar
        // offers 0 to 3.
        countSeekBar.setMax(3);

        blurSeekBar.setOnSeekBarChangeListener(this);
        countSeekBar.setOnSeekBarChangeListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_save_square_cascade:
                if (null != listener) {
                    listener.onCascadeApplied();
                }
                break;

            case R.id.btn_close:
                if (null != listener) {
                    listener.onCascadeCancelled();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only the count bar reports while it is dragged; blur is sent from onStopTrackingTouch
        // instead. fromUser is not checked, so programmatic changes made after the listener is
        // attached are reported too.
        switch (seekBar.getId()) {
            case R.id.seekbar_scount:
                if (null != listener) {
                    listener.onCountChanged(progress);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Reads getProgress on release, so the host gets one final blur value per drag rather than
        // one per step.
        switch (seekBar.getId()) {
            case R.id.seekbar_sblur:
                if (null != listener) {
                    listener.onBlurRadiusChanged(seekBar.getProgress());
                }
                break;

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cascade, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }



    public interface CascadeListener {

        void onCascadeApplied();

        void onCascadeCancelled();

        void onBlurRadiusChanged(final int value);

        void onCountChanged(final int value);
    }

}
