/*
 * Text size, padding and alignment tab for a text sticker. Two seek bars start from values in the
 * arguments and report changes to a TextSizeListener. Padding is sent as the raw progress and size
 * as 14 plus the progress. Three alignment buttons map to onAlignLeft, onAlignCenter and
 * onAlignRight. Setup happens only when arguments are present, and the panel is positioned above
 * the tab bar after layout.
 */
package galrato.com.eraser.textedit.tabs;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lib.collageview.sticker.text.TextSticker;
import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;

public class TextSizeFragment extends TextTabFragment
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = TextSizeFragment.class.getSimpleName();
    /**
     * Argument key holding the text size; the bar shows this size minus 14.
     */
    public static final String TEXT_SIZE_KEY = "EXTRA_TEXT_SIZE_KEY";
    /**
     * Argument key for padding, used directly as the padding bar's progress (0 to 100).
     */
    public static final String TEXT_PADDING_KEY = "EXTRA_TEXT_SIZE_PADDING";
    private TextSizeListener sizeListener;
    private AppCompatSeekBar sizeSeekBar;
    private AppCompatSeekBar paddingSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_size_text, container, false);
    }

    /**
     * Takes raw progress from 0 to 100. The change listener is already attached, so a changed
     * value also fires onPaddingChanged with the same number.
     */
    public void setPaddingProgress(int padding) {
        paddingSeekBar.setProgress(padding);
    }

    /**
     * Takes progress, not a size: setSizeProgress(26) makes the listener receive
     * onSizeChanged(40), so callers holding a size subtract 14 first. Needs onViewCreated to have
     * run with arguments.
     */
    public void setSizeProgress(int size) {
        sizeSeekBar.setProgress(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_center_alignment:
                if (sizeListener != null) {
                    sizeListener.onAlignCenter();
                }
                break;
            case R.id.ic_left_alignment:
                if (sizeListener != null) {
                    sizeListener.onAlignLeft();
                }
                break;
            case R.id.ic_right_alignment:
                if (sizeListener != null) {
                    sizeListener.onAlignRight();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_padding_text:
                if (sizeListener != null) {
                    sizeListener.onPaddingChanged(progress);
                }
                break;
            case R.id.sb_size_text:
                if (sizeListener != null) {
                    // Progress 0 to 70 maps to sizes 14 to 84, e.g. progress 26 gives 40.
                    sizeListener.onSizeChanged(14 + progress);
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

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When getArguments() is null nothing below runs: the bars stay null and no listeners or
        // positioning are set.
        if (getArguments() == null) {
            return;
        }
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white),
            PorterDuff.Mode.SRC_IN);
        paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white),
            PorterDuff.Mode.SRC_IN);

        int curProgressSize = getArguments().getInt(TEXT_SIZE_KEY, TextSticker.DEFAULT_TEXT_SIZE);
        LogUtils.log(TAG, "curProgressSize2=" + curProgressSize);
        // With max 70, a stored size of 40 becomes progress 26. Sizes outside 14 to 84 are clamped
        // by the bar, so a stored 10 shows as progress 0.
        sizeSeekBar.setMax(70);
        // lowest text size is 14
        sizeSeekBar.setProgress(getArguments().getInt(TEXT_SIZE_KEY, 40) - 14);
        // Attached after the initial setProgress, so opening the tab does not send the starting
        // size back to the listener; the padding bar follows the same order.
        sizeSeekBar.setOnSeekBarChangeListener(this);

        int curProgressPadding = getArguments().getInt(TEXT_PADDING_KEY, 0);
        LogUtils.log(TAG, "curProgressPadding2=" + curProgressPadding);
        paddingSeekBar.setMax(100);
        paddingSeekBar.setProgress(curProgressPadding);
        paddingSeekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.ic_left_alignment)
            .setOnClickListener(this);
        view.findViewById(R.id.ic_center_alignment)
            .setOnClickListener(this);
        view.findViewById(R.id.ic_right_alignment)
            .setOnClickListener(this);

        view.findViewById(R.id.ivExpand)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null) {
                        // Reports TAB_TEXT_SIZE, value 2.
                        tabListener.onTabSelected(TAB_TEXT_SIZE);
                    }
                }
            });
        // Runs after layout so both heights are measured: content height minus panel height minus
        // the tab layout height gives the upward placement.
        view.post(new Runnable() {
            @Override
            public void run() {
                float posY = requireActivity().findViewById(R.id.content_main)
                    .getHeight() - view.getHeight() - getArguments().getFloat(
                    "EXTRA_TAB_LAYOUT_HEIGHT");
                view.setTranslationY(posY);
            }
        });
        // prevent clicking through the view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on nothing
            }
        });
    }

    /**
     * Returns this type, so chain it before setTabListener, which returns the base
     * TextTabFragment.
     */
    public TextSizeFragment setSizeListener(TextSizeListener sizeListener) {
        this.sizeListener = sizeListener;
        return this;
    }

    /**
     * onSizeChanged receives the size already offset by 14, and onPaddingChanged receives the raw
     * progress.
     */
    public interface TextSizeListener {
        void onSizeChanged(int newSize);

        void onPaddingChanged(int newPadding);

        void onAlignLeft();

        void onAlignCenter();

        void onAlignRight();
    }
}
