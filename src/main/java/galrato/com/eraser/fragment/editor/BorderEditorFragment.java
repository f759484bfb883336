/*
 * Bottom panel for editing a photo border, with a horizontal row of patterns and a color picker.
 * Each forwards the user's choice to the BorderEditorListener set through setListener, and every
 * listener call is skipped while none is set. setupViews runs from onViewCreated because it looks
 * up views through getView(), which is only available once the view exists.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.background.PatternAdapter;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.fragment.BaseFragment;

public class BorderEditorFragment extends BaseFragment implements PatternAdapter.PatternListener, j.a.a.d_2 {

    private static final String TAG = BorderEditorFragment.class.getSimpleName();

    /**
     * Implemented by the host to receive this panel's events. Each method is called from a click
     * or a picker callback here.
     */
    public interface BorderEditorListener {
        void onExpand();

        void onBackgroundPicked(String item_id);

        void onBorderColorChanged(int color);
    }

    private RecyclerView recyclerView;
    private PatternAdapter backgroundAdapter;
    private BorderEditorListener listener;
    private AppCompatImageView expandButton;

    /**
     * Builds the pattern row, using 2 as the SpacingDecoration argument, and wires the expand
     * button. Only then does it read the starting border color from the arguments.
     */
    public void setupViews() {
        backgroundAdapter = new PatternAdapter(getActivity())
                .setListener(this);

        recyclerView = getView().findViewById(R.id.recycle_view_backgound);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(backgroundAdapter);
        expandButton = getView().findViewById(R.id.ivExpand);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "on click expand button");
                if (listener != null) {
                    listener.onExpand();
                }
            }
        });

        // Without arguments the method returns here, and the last call below never runs. A bundle
        // lacking the key gives getInt's default of 0.
        if (getArguments() == null) return;
        int borderColor = getArguments().getInt("EXTRA_BORDER_PHOTO_COLOR");
        LogUtils.log(TAG, "borderColor=" + borderColor);

        j.a.a.b.a(getActivity(), R.id.container_color_picker, borderColor, true, this);
    }

    /**
     * Forwards the id of the pattern picked in the adapter.
     */
    @Override
    public void onPatternSelected(String item_id) {
        if (listener != null) {
            listener.onBackgroundPicked(item_id);
        }
    }

    // Color chosen in the color picker.
    @Override
    public void v(int color) {
        if (listener != null) {
            listener.onBorderColorChanged(color);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_tab_path_border_editor, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // An empty click listener makes the root consume taps, so they do not fall through to
        // views beneath the panel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void handleBack() {

    }

    public BorderEditorFragment setListener(BorderEditorListener listener) {
        this.listener = listener;
        return this;
    }
}
