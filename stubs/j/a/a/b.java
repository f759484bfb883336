package j.a.a;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for an unidentified colour-picker library (obfuscated j.a.a.b): a row of colour
 * swatches, transparent first when EXTRA_HAS_TRANSPARENT_COLOR is set, the one of
 * EXTRA_PREV_BORDER_COLOR outlined. A tap outlines the swatch and reports its colour to d_2.v.
 */
public class b extends Fragment {

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private LinearLayout row;
    private d_2 listener;
    private int selected;

    /** Sets the callback; returns this picker. */
    public b a(d_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Shows a new picker with the callback in the activity's container. */
    public static void a(FragmentActivity activity, int containerId, int color, boolean hasTransparent,
                         d_2 listener) {
        a(new b().a(listener), activity, containerId, color, hasTransparent);
    }

    /** Shows picker in the activity's container, with color outlined. */
    public static void a(b picker, FragmentActivity activity, int containerId, int color,
                         boolean hasTransparent) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_PREV_BORDER_COLOR", color);
        args.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", hasTransparent);
        picker.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, picker).commit();
    }

    /** Outlines color's swatch. */
    public void b0(int color) {
        selected = color;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        selected = args.getInt("EXTRA_PREV_BORDER_COLOR", Color.WHITE);
        row = new LinearLayout(getContext());
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int i = args.getBoolean("EXTRA_HAS_TRANSPARENT_COLOR") ? -1 : 0; i < COLORS.length; i++) {
            final int color = i < 0 ? Color.TRANSPARENT : COLORS[i];
            View swatch = new View(getContext());
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b0(color);
                    if (listener != null) {
                        listener.v(color);
                    }
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        refresh();
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    /** Outlines the selected swatch. */
    private void refresh() {
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor((Integer) swatch.getTag());
            drawable.setStroke(selected == (Integer) swatch.getTag() ? 6 : 1, Color.DKGRAY);
            swatch.setBackground(drawable);
        }
    }
}
