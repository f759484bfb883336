/*
 * Horizontal frame picker made of a RecyclerView filled by FrameAdapter, plus exit and close
 * buttons. newInstance supplies the items, the starting selection and both listeners.
 * BaseFragment.onViewCreated runs setupViews, which finds recyclerView, before this class's
 * onViewCreated builds the adapter. Item taps go to the adapter listener, and the two buttons go
 * to FrameFragmentListener.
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

import app.adapter.FrameAdapter;
import galrato.android.eraser.R;

public class FrameFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView exitButton;

    private FrameAdapter adapter;

    private FrameAdapter.FrameAdapterListener adapterListener;

    private FrameFragmentListener listener;


    /**
     * newInstance replaces this empty default with the caller's own list reference.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Handed to FrameAdapter as the starting selection; it stays 0 unless newInstance sets it.
     */
    private int initialPosition = 0;


    private Handler handler;

    public static FrameFragment newInstance(Bundle bundle, FrameFragmentListener listener,
                                            FrameAdapter.FrameAdapterListener adapterListener,
                                            List<String> items, int initialPosition) {
        FrameFragment fragment = new FrameFragment();
        fragment.adapterListener = adapterListener;
        fragment.items = items;
        fragment.listener = listener;
        fragment.initialPosition = initialPosition;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(
                R.layout.free_fragment_frame,
                container, false);

        return  viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super, whose setupViews assigns recyclerView; reversing the order would
        // throw a NullPointerException.
        setupRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_frame);
        exitButton = (ImageView) findViewById(R.id.btn_exit_frame);
        exitButton.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /**
     * Sends onCloseFrame, the same callback as the close button, for closing from outside.
     */
    public void notifyClose() {
        if (listener != null) {
            listener.onCloseFrame();
        }
    }

    private void setupRecyclerView() {


        // Horizontal with reverseLayout false, so index 0 sits at the left and items run
        // rightward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);


        // setListener returns the adapter, so the chained result is what is stored and attached.
        adapter = new FrameAdapter(getActivity(), items, initialPosition).setListener(adapterListener);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        // Exit and close send different callbacks, onExitFrame and onCloseFrame.
        if (view.getId() == R.id.btn_exit_frame) {
            if (listener != null) listener.onExitFrame();
        } else if (view.getId() == R.id.btn_close) {
            if (listener != null) listener.onCloseFrame();
        }

    }

    /**
     * Implemented by the host; both methods fire only from button clicks or notifyClose.
     */
    public interface FrameFragmentListener {
        void onExitFrame();
        void onCloseFrame();

    }


    @Override
    public void onDismissed() {

    }
}
