/*
 * Shows a horizontal list of photo edit actions and relays each action to one outside listener.
 * onViewCreated builds an EditorAdapter and registers this fragment with it through
 * setEditorListener. It then puts the adapter into the listEditor RecyclerView with a horizontal
 * LinearLayoutManager and 35-pixel item spacing. Each on...Photo method forwards to the listener
 * set through setListener, and does nothing while that listener is null. getListHeight reads the
 * list's current height.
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
import galrato.com.eraser.background.EditorAdapter;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.callback.EditActionListener;
import galrato.com.eraser.fragment.BaseFragment;

public class EditorListFragment extends BaseFragment implements EditActionListener {
    /**
     * Receiver of every forwarded action; it stays null until setListener is called, and any
     * action arriving before then is dropped.
     */
    private EditActionListener listener;

    /**
     * Attaches an empty Bundle, so getArguments() is non-null after creation; the listener still
     * has to be set by chaining setListener.
     */
    public static EditorListFragment newInstance() {
        EditorListFragment fragment = new EditorListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private RecyclerView recyclerView;

    private EditorAdapter adapter = null;
    private LinearLayoutManager layoutManager;

    /**
     * Back presses are not consumed here, because the override has no body.
     */
    @Override
    public void handleBack() {

    }

    /**
     * Every action method below follows this same pattern: forward only while a listener is set,
     * otherwise the call has no effect.
     */
    @Override
    public void onMoveUpPhoto() {
        if (listener != null)
            listener.onMoveUpPhoto();
    }

    @Override
    public void onReplacePhoto() {
        if (listener != null)
            listener.onReplacePhoto();
    }

    @Override
    public void onRotate90Photo() {
        if (listener != null)
            listener.onRotate90Photo();
    }

    @Override
    public void onMoveDownPhoto() {
        if (listener != null)
            listener.onMoveDownPhoto();
    }

    @Override
    public void onMirrorPhoto() {
        if (listener != null)
            listener.onMirrorPhoto();
    }

    @Override
    public void onRotatePhoto() {
        if (listener != null)
            listener.onRotatePhoto();
    }

    @Override
    public void onBorderPhoto() {
        if (listener != null)
            listener.onBorderPhoto();
    }

    /**
     * Only inflates fragment_menu_editor; the list is wired in onViewCreated, by which time
     * getView() returns this root.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_editor, container, false);
        return rootView;
    }

    @Override
    public void onFilterPhoto() {
        if (listener != null)
            listener.onFilterPhoto();
    }

    @Override
    public void onMoveLeftPhoto() {
        if (listener != null)
            listener.onMoveLeftPhoto();
    }

    @Override
    public void onMoveRightPhoto() {
        if (listener != null)
            listener.onMoveRightPhoto();
    }

    /**
     * Returns -1 when the layout holds no listEditor view, otherwise its height in pixels, which
     * is 0 until the first layout pass. The fragment's view must exist, because getView() is
     * dereferenced directly.
     */
    public int getListHeight() {
        View view = getView().findViewById(R.id.listEditor);
        if (view == null)
            return -1;
        return view.getHeight();
    }

    @Override
    public void onZoomOutPhoto() {
        if (listener != null)
            listener.onZoomOutPhoto();
    }

    @Override
    public void onZoomInPhoto() {
        if (listener != null)
            listener.onZoomInPhoto();
    }

    @Override
    public void onDeletePhoto() {
        if (listener != null)
            listener.onDeletePhoto();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up through getView() rather than the view parameter.
        recyclerView = getView().findViewById(R.id.listEditor);

        // Registering this fragment rather than the outer listener lets the outer listener be set
        // or replaced after the list exists, without touching the adapter.
        adapter = new EditorAdapter(getActivity());
        adapter.setEditorListener(this);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Handed to SpacingDecoration as the plain value 35; nothing here converts it from dp.
        int spacingInPixels = 35;
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns this so it can be chained onto newInstance(); passing null turns forwarding off.
     */
    public EditorListFragment setListener(EditActionListener l) {
        listener = l;
        return this;
    }
}
