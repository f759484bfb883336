package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.AppResources;
import app.photo.editor.adapter.LayoutAdapter;

/**
 * Horizontal list of layouts backed by LayoutAdapter. Both of its buttons report onClose3.
 */
public class LayoutFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView exitButton;
    private LayoutAdapter adapter;

    private LayoutAdapter.LayoutAdapterListener adapterListener;
    private LayoutFragmentListener listener;
    private Handler handler;

    private List<String> items = new ArrayList<>();
    private int initialPostion;


    /**
     * No starting position is taken here, and the list is passed to the adapter as given.
     */
    public static LayoutFragment newInstance(Bundle bundle,
                                             LayoutFragmentListener listener,
                                             LayoutAdapter.LayoutAdapterListener adapterListener,
                                             List<String> data) {

        LayoutFragment fragment = new LayoutFragment();

        fragment.items = data;
        fragment.listener = listener;
        fragment.adapterListener = adapterListener;
        fragment.r(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(
                AppResources.Layout.free_fragment_layout,
                container, false);

        return  viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Follows super.onViewCreated, because recyclerView is assigned in setupViews, which the
        // base class calls from there.
        setupRecyclerView();
    }


    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }


    @Override
    protected void setupViews() {
        recyclerView = (RecyclerView) findViewById2(AppResources.Id.recycler_layout);
        exitButton = (ImageView) findViewById2(AppResources.Id.btn_exit_layout);
        exitButton.setOnClickListener(this);

        findViewById2(AppResources.Id.btn_close).setOnClickListener(this);
    }



    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(S0(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new LayoutAdapter(L0(), items).setListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Close and exit both send onClose3, so the listener cannot tell the two apart.
        if (v.getId() == AppResources.Id.btn_close) {
            if (listener != null) {
                listener.onClose3();
            }
        } else if (v.getId() == AppResources.Id.btn_exit_layout) {
            if (listener != null) {
                listener.onClose3();
            }
        }
    }

    /**
     * Single callback for every way of leaving this panel.
     */
    public interface LayoutFragmentListener {
        void onClose3();

    }

    @Override
    public void onDismissed() {

    }
}
