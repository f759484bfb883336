/*
 * Background tab for text editing: a horizontal list of hybrid backgrounds from
 * HybridBackgroundAdapter, plus a j.a.a.b instance placed into container_color_picker. Each pick
 * is forwarded to a BackgroundListener. A name from onNameSelected goes to
 * onHybridBackgroundSelected, and an int from onColorPicked or v goes to
 * onBackgroundColorSelected; each path does nothing while no listener is set. Setup in
 * onViewCreated runs only when arguments are present, and after layout the panel is moved up to
 * sit above the tab bar.
 */
package galrato.com.eraser.textedit.tabs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.background.HybridBackgroundAdapter;
import galrato.com.eraser.callback.ColorListener;
import galrato.com.eraser.callback.NameListener;
import galrato.com.eraser.image.PrefsManager;

public class BackgroundTintFragment extends TextTabFragment
    implements ColorListener, NameListener, j.a.a.d_2 {
    private static final String TAG = BackgroundTintFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Receives every forwarded pick; may stay null, in which case picks are only logged.
     */
    private BackgroundListener backgroundListener;
    private HybridBackgroundAdapter colorAdapter;
    /**
     * Null until onViewCreated runs with arguments.
     */
    private j.a.a.b colorPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_bg_tint_text, container, false);
    }

    /**
     * Updates the color shown by the color picker.
     *
     * @param color color
     */
    public void setPickerColor(int color) {
        // colorPicker is only set in onViewCreated and stays null when getArguments() is null, so
        // call this after the view is created.
        colorPicker.b0(color);
    }

    @Override
    public void onNameSelected(String name) {
        LogUtils.logMessage("onMenuHybridBackgroundClickListener=" + name);
        if (backgroundListener != null) {
            backgroundListener.onHybridBackgroundSelected(name);
        }
    }

    @Override
    public void onColorPicked(@ColorInt int bgColorPicked) {
        LogUtils.logMessage("onMenuColorBackgroundClickListener=" + bgColorPicked);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundColorSelected(bgColorPicked);
        }
    }

    @Override
    public void v(int newSize) {
        LogUtils.log(TAG, "onColorChanged=" + newSize);
        if (backgroundListener != null) {
            backgroundListener.onBackgroundColorSelected(newSize);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        getArguments().getInt("EXTRA_TEXT_COLOR_1");
        int curBgColor = PrefsManager.getInstance()
            .getInt("KEY_BG_COLOR_TEXT", Color.BLACK);
        // The saved color falls back to black both when the key is missing and when it holds 0
        // (fully transparent), so the starting color passed below is never 0.
        if (curBgColor == 0) {
            curBgColor = Color.BLACK;
        }
        colorAdapter = new HybridBackgroundAdapter(getActivity());
        // Registers this fragment with the adapter; the fragment implements both ColorListener and
        // NameListener.
        colorAdapter.setListener(this);

        recyclerView = getView().findViewById(R.id.recycle_view_backgound);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
            false));
        recyclerView.setAdapter(colorAdapter);

        LogUtils.log(TAG, "onColorSelected mTextPaletteBar=" + curBgColor + "_|_NO_COLOR_VALUE=30212");
        colorPicker = new j.a.a.b().a((j.a.a.d_2) this);
        j.a.a.b.a(colorPicker, getActivity(), R.id.container_color_picker, curBgColor, false);

        view.findViewById(R.id.ivExpand)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null) {
                        // Reports TAB_BACKGROUND, value 1, so the tab owner knows which tab asked
                        // to expand.
                        tabListener.onTabSelected(TAB_BACKGROUND);
                    }
                }
            });
        // Posted so it runs after layout, when both heights are measured: content 1800, panel 400
        // and tab layout height 150 give a translation of 1250, placing the panel just above the
        // tab bar.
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
    public BackgroundTintFragment setBackgroundListener(BackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
        return this;
    }

    /**
     * Receives this tab's picks: a background name from the list, or a color int from either color
     * path.
     */
    public interface BackgroundListener {
        void onHybridBackgroundSelected(String bgName);

        void onBackgroundColorSelected(int newTextColor);
    }
}
