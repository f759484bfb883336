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

/**
 * Relays every menu action from ToolAdapter to an outer MenuActionListener, so the adapter never
 * needs to know the host.
 */
public class EditorMenuFragment extends BaseFragment implements MenuActionListener {
    private MenuActionListener listener;

    public static EditorMenuFragment newInstance() {
        EditorMenuFragment fragment = new EditorMenuFragment();
        // Starts with an empty Bundle rather than none.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private RecyclerView recyclerView;

    private ToolAdapter toolAdapter = null;

    @Override
    public void handleBack() {

    }

    @Override
    public void onShowGallery() {
        // With no listener set, menu actions are silently ignored. The other relays below follow
        // the same rule.
        if (listener != null)
            listener.onShowGallery();
    }

    @Override
    public void onReload() {
        if (listener != null)
            listener.onReload();
    }

    @Override
    public void onSaveImage() {
        if (listener != null)
            listener.onSaveImage();
    }

    @Override
    public void onShare() {
        if (listener != null)
            listener.onShare();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_editor, container, false);
        return rootView;
    }

    @Override
    public void onOpenSettings() {
        if (listener != null)
            listener.onOpenSettings();
    }

    @Override
    public void onHelp() {
        if (listener != null)
            listener.onHelp();
    }

    @Override
    public void onRate() {
        if (listener != null)
            listener.onRate();
    }

    @Override
    public void onAbout() {
        if (listener != null)
            listener.onAbout();
    }

    @Override
    public void onExitApp() {
        if (listener != null)
            listener.onExitApp();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolAdapter = new ToolAdapter(getActivity());
        // The adapter reports to this fragment, not to the outer listener, so setListener can be
        // called before or after the view exists.
        toolAdapter.setListener(this);

        recyclerView = getView().findViewById(R.id.listEditor);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(toolAdapter);

        // 35 is passed on unchanged, with no density scaling here.
        int spacingInPixels = 35;
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
    }

    public EditorMenuFragment setListener(MenuActionListener l) {
        listener = l;
        return this;
    }
}
