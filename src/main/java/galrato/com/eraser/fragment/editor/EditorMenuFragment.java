/*
 * Shows a horizontal tool list for sticker adjustments and relays each tool action to one outside
 * MenuActionListener. onViewCreated creates a ToolAdapter with this fragment as its listener. It
 * puts the adapter into the listEditor RecyclerView of the same fragment_menu_editor layout that
 * EditorListFragment uses, with a horizontal layout and 35-pixel spacing. Each onSticker method
 * forwards only while a listener is set through setListener.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.background.ToolAdapter;
import galrato.com.eraser.callback.MenuActionListener;
import galrato.com.eraser.fragment.BaseFragment;

public class EditorMenuFragment extends BaseFragment implements MenuActionListener {
    /**
     * Outer receiver; it stays null until setListener is called, and actions arriving before then
     * are discarded.
     */
    private MenuActionListener listener;

    /**
     * The empty Bundle keeps getArguments() non-null, but no values are stored in it.
     */
    public static EditorMenuFragment newInstance() {
        EditorMenuFragment fragment = new EditorMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private RecyclerView recyclerView;

    private ToolAdapter toolAdapter = null;

    /**
     * Back presses are left unhandled; the override has no body.
     */
    @Override
    public void handleBack() {

    }

    /**
     * Every onSticker method uses this null check and forward, so once a listener is set it
     * receives each call made on this fragment.
     */
    @Override
    public void onStickerZoomIn() {
        if (listener != null)
            listener.onStickerZoomIn();
    }

    @Override
    public void onStickerMoveDown() {
        if (listener != null)
            listener.onStickerMoveDown();
    }

    @Override
    public void onStickerMoveRight() {
        if (listener != null)
            listener.onStickerMoveRight();
    }

    @Override
    public void onStickerMoveUp() {
        if (listener != null)
            listener.onStickerMoveUp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_editor, container, false);
        return rootView;
    }

    @Override
    public void onStickerRotateLeft() {
        if (listener != null)
            listener.onStickerRotateLeft();
    }

    @Override
    public void onStickerMoveLeft() {
        if (listener != null)
            listener.onStickerMoveLeft();
    }

    @Override
    public void onStickerOpacity() {
        if (listener != null)
            listener.onStickerOpacity();
    }

    @Override
    public void onStickerZoomOut() {
        if (listener != null)
            listener.onStickerZoomOut();
    }

    @Override
    public void onStickerRotateRight() {
        if (listener != null)
            listener.onStickerRotateRight();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets this fragment rather than the outer listener, so setListener can change
        // the target at any time without rebuilding the list.
        toolAdapter = new ToolAdapter(getActivity());
        toolAdapter.setListener(this);

        // getView() is the root inflated in onCreateView, so this is the same listEditor id that
        // EditorListFragment looks up.
        recyclerView = getView().findViewById(R.id.listEditor);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(toolAdapter);

        // The value 35 is used as given, with no scaling here.
        int spacingInPixels = 35;
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
    }

    /**
     * Chainable setter; passing null disables forwarding.
     */
    public EditorMenuFragment setListener(MenuActionListener l) {
        listener = l;
        return this;
    }
}
