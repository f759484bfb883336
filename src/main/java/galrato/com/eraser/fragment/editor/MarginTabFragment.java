/*
 * Builds the margin tab: initViews, called from onViewCreated, binds the expand button to item 3
 * of the menu fragment's listener. It also styles both bars and restores their saved positions.
 * onProgressChanged tells the bars apart by view id. For margin, the stored value is the raw
 * progress while the reported value is inverted against the bar's maximum. Changes made from code
 * reach the listener as well as touch changes, since fromUser is never checked.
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

import galrato.android.eraser.R;
import galrato.com.eraser.image.PrefsManager;

/**
 * Two seek bars, one for margin and one for corner rounding. Each is saved to PrefsManager and
 * reported to marginListener on every change.
 */
public class MarginTabFragment extends MenuFragment implements SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar marginSeekBar = null;
    private AppCompatSeekBar roundSeekBar = null;
    private MarginChangeListener marginListener;

    public MarginTabFragment() {

    }

    public static MarginTabFragment newInstance() {
        MarginTabFragment fragment = new MarginTabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so container layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_tab_margin_editor, null, false);
        return rootView;
    }

    public void initViews() {
        // Takes its listener from findMenuFragment, whereas the color and radius tabs use
        // findEditorFragment. The result must implement OnItemSelectedListener.
        setListener((OnItemSelectedListener) findMenuFragment());

        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemSelected(3);
                }
            }
        });

        marginSeekBar = getView().findViewById(R.id.discreteMargin);
        roundSeekBar = getView().findViewById(R.id.discreteRoundConner);
        // SRC_IN tints the progress drawable with the yellow color while keeping its shape. Both
        // bars get the same thumb and tint.
        marginSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        marginSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color
                .color_yellow), PorterDuff.Mode.SRC_IN);

        roundSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        roundSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color
                .color_yellow), PorterDuff.Mode.SRC_IN);
        // Listeners are attached after setProgress, so restoring the saved values neither rewrites
        // the prefs nor notifies marginListener.
        final int margin = PrefsManager.getInstance().getInt("KEY_MARGIN_SIZE", 0);
        marginSeekBar.setProgress(margin);
        marginSeekBar.setOnSeekBarChangeListener(this);

        final int round = PrefsManager.getInstance().getInt("KEY_ROUND_SIZE", 0);
        roundSeekBar.setProgress(round);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {

            case R.id.discreteMargin:
                // Example: with a max of 100 and progress 30, the listener receives 70 while 30 is
                // saved. Restoring the saved value therefore puts the thumb back where the user
                // left it.
                final int margin = marginSeekBar.getMax() - progress;
                PrefsManager.getInstance().putInt("KEY_MARGIN_SIZE", progress);
                if (marginListener != null) {
                    // from is fixed at 0 and to is the bar's current maximum.
                    marginListener.onMarginChanged(margin, 0, marginSeekBar.getMax());
                }
                break;

            case R.id.discreteRoundConner:
                // Corner rounding is stored and reported as the raw progress, with no inversion.
                PrefsManager.getInstance().putInt("KEY_ROUND_SIZE", progress);
                if (marginListener != null) {
                    marginListener.onRoundChanged(progress, 0, roundSeekBar.getMax());
                }
                break;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    ////LIFE CYCLE
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The empty listener makes the root clickable, so taps on the tab background are consumed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * setter
     */
    public MarginTabFragment setMarginChangeListener(MarginChangeListener listener) {
        // Returns this for chaining.
        marginListener = listener;
        return this;
    }

    /**
     * Receives the value together with its range, 0 to the bar's maximum.
     */
    public static interface MarginChangeListener {
        void onMarginChanged(int progress, int from, int to);

        void onRoundChanged(int progress, int from, int to);
    }
}
