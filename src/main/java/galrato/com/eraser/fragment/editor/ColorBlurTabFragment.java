/*
 * Hosts a color picker child fragment and passes each picked color on to a registered
 * ColorPickListener. onViewCreated calls initViews. initViews binds the expand button to item 1 of
 * the editor fragment's listener, builds the picker through j.a.a.b with this fragment as its
 * argument, and places it into container_color_picker. Picked colors come back through v, which
 * forwards them to colorListener.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import galrato.android.eraser.R;

public class ColorBlurTabFragment extends MenuFragment implements j.a.a.d_2 {
    private static final String TAG = ColorBlurTabFragment.class.getSimpleName();
    private ColorPickListener colorListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied at
        // inflation.
        View rootView = inflater.inflate(R.layout.fragment_tab_color_blur, null, false);
        return rootView;
    }

    /**
     * define view
     */
    public void initViews() {
        // The object returned by findEditorFragment must implement OnItemSelectedListener, or this
        // cast throws ClassCastException.
        setListener((OnItemSelectedListener) findEditorFragment());

        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemSelected(1);
                }
            }
        });

        //Add the fragment
        Fragment newFragment = new j.a.a.b().a(ColorBlurTabFragment.this);

        Bundle args = new Bundle();
        // The picker is told not to offer a transparent color.
        args.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", false);
        newFragment.setArguments(args);

        // replace swaps out any picker already in the container, so a repeated initViews call does
        // not stack a second one.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container_color_picker, newFragment)
                .commit();
    }

    @Override
    public void v(int color) {
        if (colorListener != null) {
            colorListener.onColorPicked(color);
        }
    }

    ////LIFE CYCLE
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) return;
        initViews();
        // The empty listener makes the root view clickable, so taps on it are consumed and do not
        // reach views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * setter
     */
    public ColorBlurTabFragment setColorListener(ColorPickListener listener) {
        // Returns this so the setter can be chained onto construction.
        colorListener = listener;
        return this;
    }


    public static interface ColorPickListener {
        void onColorPicked(int color);
    }

}
