/*
 * Horizontal layout picker. setupViews, called from BaseFragment.onViewCreated, finds the
 * RecyclerView and wires both buttons. This class's onViewCreated then attaches a LayoutAdapter
 * over the list from newInstance. Item choices go to the adapter listener, and button clicks go to
 * LayoutFragmentListener.
 */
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

import app.adapter.LayoutAdapter;
import galrato.android.eraser.R;

/**
 * Horizontal list of layouts backed by LayoutAdapter. Both of its buttons report onCloseLayout.
 */
public class LayoutFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView exitButton;
    private LayoutAdapter adapter;

    private LayoutAdapter.LayoutAdapterListener adapterListener;
    private LayoutFragmentListener listener;
    private Handler handler;

    /**
     * newInstance replaces this default with the caller's list reference.
     */
    private List<String> items = new ArrayList<>();
    private int initialPostion;


    /**
     * Unlike the frame and sticker panels, this takes no starting position; LayoutAdapter receives
     * only the items.
     */
    public static LayoutFragment newInstance(Bundle bundle,
                                             LayoutFragmentListener listener,
                                             LayoutAdapter.LayoutAdapterListener adapterListener,
                                             List<String> data) {

        LayoutFragment fragment = new LayoutFragment();

        fragment.items = data;
        fragment.listener = listener;
        fragment.adapterListener = adapterListener;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(
                R.layout.free_fragment_layout,
                container, false);

        return  viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after super so recyclerView has been found by setupViews.
        setupRecyclerView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_layout);
        exitButton = (ImageView) findViewById(R.id.btn_exit_layout);
        exitButton.setOnClickListener(this);

        // Each panel looks up btn_close within its own view, so the shared id resolves to this
        // fragment's button.
        findViewById(R.id.btn_close).setOnClickListener(this);
    }



    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);


        // The adapter is given the listener supplied to newInstance; it may be null if the caller
        // passed none.
        adapter = new LayoutAdapter(getActivity(), items).setListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Close and exit both send onCloseLayout, so the listener cannot tell the two apart.
        if (v.getId() == R.id.btn_close) {
            if (listener != null) {
                listener.onCloseLayout();
            }
        } else if (v.getId() == R.id.btn_exit_layout) {
            if (listener != null) {
                listener.onCloseLayout();
            }
        }
    }

    /**
     * Its single callback is reached from both buttons.
     */
    public interface LayoutFragmentListener {
        void onCloseLayout();

    }

    @Override
    public void onDismissed() {

    }
}
