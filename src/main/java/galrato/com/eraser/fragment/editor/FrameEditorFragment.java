/*
 * Shows a horizontal list of frame patterns and embeds a child fragment built by j.a.a.b into
 * container_color_picker, forwarding results to a FrameListener. Pattern picks arrive as strings
 * through onMessageReceived and go to onFramePatternChosen. Ints arriving through onColorSelected
 * or v both go to onBorderColorChosen. setupViews runs from onViewCreated and needs the view, but
 * only the child fragment needs arguments. The expand icon reports item 0 to the menu listener.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.util.CollageLog;

import galrato.android.eraser.R;
import galrato.com.eraser.background.FrameAdapter;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.callback.MessageListener;

public class FrameEditorFragment extends MenuFragment implements MessageListener, FrameColorAdapter.OnColorSelectedListener, j.a.a.d_2 {

    private static final String TAG = FrameEditorFragment.class.getSimpleName();

    /**
     * Supplied through setListener; while it is unset, every pick is dropped.
     */
    public interface FrameListener {
        void onFramePatternChosen(String path);

        void onBorderColorChosen(int color);
    }

    private RecyclerView recyclerView;
    private FrameAdapter frameAdapter;


    private FrameListener frameListener;

    @Override
    public void onColorSelected(int selectedColor) {
        if (frameListener != null) {
            frameListener.onBorderColorChosen(selectedColor);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_tab_frame_editor, null, false);
        CollageLog.log("TABBORDER " );
        return view;
    }

    @Override
    public void onMessageReceived(String message) {
        if (frameListener != null) {
            frameListener.onFramePatternChosen(message);
        }
    }

    public void setupViews() {
        // The cast selects the inherited overload, so this sets the menu listener, not frameListener.
        setListener((OnItemSelectedListener) findMenuFragment());
        frameAdapter = new FrameAdapter(getActivity());
        // Makes onMessageReceived the adapter's callback for pattern picks.
        frameAdapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = getView().findViewById(R.id.listFramePattern);

        recyclerView.addItemDecoration(new SpacingDecoration(2));

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(frameAdapter);

        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Reports item 0, where the background panel reports 1.
                    getListener().onItemSelected(0);
                }
            }
        });
        // Checked only here, after the list and the expand icon are wired, so those work without
        // arguments; only the child fragment needs them.
        if (getArguments() == null) return;


        // Bundle.getInt gives 0 when the key is missing.
        int borderColor = getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");

        // Builds the child fragment from this fragment typed as d_2, whose v method forwards ints
        // to frameListener.
        Fragment fragment = new j.a.a.b().a((j.a.a.d_2) this);
        Bundle bundle = new Bundle();
        // The previous colour and the transparent flag travel as the child's arguments, so they
        // survive the child being recreated by the fragment manager.
        bundle.putInt("EXTRA_PREV_BORDER_COLOR", borderColor);
        bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
        fragment.setArguments(bundle);
        // replace swaps out any child already in the container, so a repeated setupViews leaves
        // one child there; commit is asynchronous, so the child is not attached when this method
        // returns.
        getChildFragmentManager().beginTransaction().replace(R.id.container_color_picker, fragment).commit();
    }

    @Override
    public void v(int color) {
        if (frameListener != null) {
            frameListener.onBorderColorChosen(color);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollageLog.log(TAG, "1 view=" + view);
        if (view == null) return;

        // Unlike the background panel, setupViews runs here even without arguments; it skips only
        // the child fragment then.
        setupViews();
        // Consumes clicks on the panel itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public FrameEditorFragment setListener(FrameListener listener) {
        this.frameListener = listener;
        return this;
    }
}
