/*
 * Builds three horizontal rows (fonts, colours and patterns) and an opacity bar when its view is
 * created, and forwards every pick to the StyleListener set before it is shown. The expand button
 * goes through tabListener from TextTabFragment instead. Each callback checks its listener for
 * null, so a tab with no listener still works but reports nothing.
 */
package galrato.com.eraser.textedit.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.text.ColorAdapter;
import galrato.com.eraser.adapter.text.PatternAdapter;
import galrato.com.eraser.adapter.tool.ToolAdapter;
import galrato.com.eraser.callback.TextColorListener;
import galrato.com.eraser.image.AdLoader;

/**
 * Style tab of the collage text editor: font, colour and pattern rows and an opacity bar
 * (0..255), each reported to StyleListener. The expand button hands the tab back (TAB_NONE).
 */
public class TextStyleFragment extends TextTabFragment
        implements TextColorListener, ToolAdapter.Listener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set through the chaining setter before the fragment is added; onViewCreated calls its
     * initData.
     */
    private StyleListener styleListener;

    public TextStyleFragment setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_style_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the pattern row is built, because that row's adapter is given
        // AdLoader.patterns and AdLoader.patternThumbs.
        AdLoader.initPatterns();
        showRow(view, R.id.recycle_view_font, new ToolAdapter(getContext(), this));
        showRow(view, R.id.recycle_view_color,
                new ColorAdapter(getContext(), getResources().getIntArray(R.array.color_picker)).setListener(this));
        showRow(view, R.id.recycle_view_pattern,
                new PatternAdapter(getContext(), AdLoader.patterns, AdLoader.patternThumbs).setListener(this));
        ((SeekBar) view.findViewById(R.id.sb_opacity_text)).setOnSeekBarChangeListener(this);
        view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabListener != null) {
                    tabListener.onTabSelected(TAB_NONE);
                }
            }
        });
        // Comes last, after every row and the bar have their listeners, so the receiver can rely
        // on the tab being ready.
        if (styleListener != null) {
            styleListener.initData();
        }
    }

    /**
     * Gives one row a horizontal, left-to-right LinearLayoutManager and its adapter.
     */
    private void showRow(View view, int id, RecyclerView.Adapter adapter) {
        RecyclerView row = view.findViewById(id);
        row.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        row.setAdapter(adapter);
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        if (styleListener != null) {
            styleListener.onFontChanged(typeface);
        }
    }

    /**
     * Both the colour row and the pattern row use this class as listener; colours arrive here and
     * pattern paths arrive in onTextEntered.
     */
    @Override
    public void onColorChanged(int color) {
        if (styleListener != null) {
            styleListener.onColorChanged(color);
        }
    }

    /** A pattern's asset path. */
    @Override
    public void onTextEntered(String input) {
        if (styleListener != null) {
            styleListener.onTextChanged(input);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored; a drag to 128 is sent as 128f.
        if (styleListener != null && fromUser) {
            styleListener.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface StyleListener {
        /** The tab's rows are in place. */
        void initData();

        void onFontChanged(Typeface typeface);

        void onColorChanged(int color);

        /** Carries the picked pattern's asset path. */
        void onTextChanged(String pattern);

        void onOpacityChanged(float opacity);
    }
}
