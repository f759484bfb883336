/*
 * Shows a horizontal list of background images and forwards picks to a BackgroundListener.
 * setupViews runs from onViewCreated only when arguments exist, because it reads the starting
 * colour from them and passes it, with container_color_picker and this fragment, to j.a.a.b.a.
 * Image picks arrive through onPathSelected and go to onBackgroundSelected. Ints arriving through
 * v or onPositionChanged go to onBackgroundColorChanged. Every pick is forwarded only when a
 * listener has been set, and the expand icon reports item 1 to the menu listener returned by
 * findMenuFragment.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.util.CollageLog;

import galrato.android.eraser.R;
import galrato.com.eraser.background.BackgroundAdapter;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.callback.PathListener;
import galrato.com.eraser.callback.PositionListener;

/**
 * Panel with a background image list and a colour picker. Picked paths and colours both go to
 * backgroundListener.
 */
public class BackgroundEditorFragment extends MenuFragment implements PositionListener, PathListener, j.a.a.d_2 {

    private static final String TAG = BackgroundEditorFragment.class.getSimpleName();

    /**
     * Implemented by the owner and supplied through setListener; while it is unset, every pick is
     * dropped rather than queued.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(String path);

        void onBackgroundColorChanged(int color);
    }

    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;

    private BackgroundListener backgroundListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against a
        // container; the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_tab_background_editor, null, false);
    }

    @Override
    public void onPathSelected(String path) {
        if (backgroundListener != null) {
            backgroundListener.onBackgroundSelected(path);
        }
    }

    /**
     * Needs the view, since it calls getView(), and non-null arguments, since it reads the
     * previous colour; onViewCreated checks the arguments before calling it.
     */
    public void setupViews() {
        // The cast selects the inherited overload, so this sets the menu listener, not backgroundListener.
        setListener((OnItemSelectedListener) findMenuFragment());
        adapter = new BackgroundAdapter(getActivity());
        // Makes onPathSelected the adapter's callback for image picks.
        adapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = getView().findViewById(R.id.listBackgroundEditor);

        recyclerView.addItemDecoration(new SpacingDecoration(2));

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Bundle.getInt returns 0 when the key is absent, so a missing colour starts as 0.
        int prevBgColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_1");
        CollageLog.log(TAG, "onColorSelected prevBgColor=" + prevBgColor + "_|_NO_COLOR_VALUE=30212");
        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getListener returns the menu listener set at the top of this method; this panel
                // reports item 1, where the frame panel reports 0.
                if (getListener() != null) {
                    getListener().onItemSelected(1);
                }
            }
        });
        // This fragment is passed typed as d_2, so v is the method through which ints reach
        // backgroundListener.
        j.a.a.b.a(getActivity(), R.id.container_color_picker, prevBgColor, true, this);
    }

    @Override
    public void v(int colorSelected) {
        if (backgroundListener != null) {
            backgroundListener.onBackgroundColorChanged(colorSelected);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (backgroundListener != null) {
            backgroundListener.onBackgroundColorChanged(position);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the whole setup is skipped, including the list, the expand icon and
        // the panel click consumer.
        if (getArguments() == null) return;

        setupViews();
        // Consumes clicks on the panel itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Returns this for chaining; it sets only backgroundListener and leaves the menu listener from
     * setupViews untouched.
     */
    public BackgroundEditorFragment setListener(BackgroundListener listener) {
        this.backgroundListener = listener;
        return this;
    }

}
