/*
 * Background picker: a horizontal RecyclerView of StickerAdapter items with a starting selection,
 * plus exit and close buttons. setupViews finds the views through BaseFragment.onViewCreated, then
 * onViewCreated attaches the adapter. Item taps go to the adapter listener, and the buttons go to
 * ListFragmentListener's two callbacks.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StickerAdapter;
import galrato.android.eraser.R;

/**
 * Declares no OnClickListener itself; it inherits the interface from BaseFragment and overrides
 * its onClick.
 */
public class ListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;


    private StickerAdapter.StickerAdapterListener adapterListener;


    private ListFragmentListener listener;
    private List<String> items = new ArrayList<>();
    /**
     * Starting selection handed to StickerAdapter; it stays 0 unless newInstance sets it.
     */
    private int initialPosition = 0;


    public static ListFragment newInstance(Bundle bundle,
                                     ArrayList<String> items,
                                     int initialPosition,
                                     ListFragmentListener listener,
                                     StickerAdapter.StickerAdapterListener adapterListener) {

        ListFragment fragment = new ListFragment();
        fragment.items = items;
        fragment.listener = listener;
        fragment.adapterListener = adapterListener;
        fragment.initialPosition = initialPosition;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(
                R.layout.free_fragment_bg,
                container, false);

        return  viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    @Override
    protected void setupViews() {
        recyclerView = getView().findViewById(R.id.recycler_bg);

        // Passing `this` compiles because BaseFragment implements View.OnClickListener.
        findViewById(R.id.btn_exit_bg).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }


    /**
     * Sends the same onCloseBackground callback as the close button, for callers outside the
     * fragment.
     */
    public void notifyClose() {
        if (listener != null)
            listener.onCloseBackground();
    }

    private void setupRecyclerView() {


        // reverseLayout false puts index 0 at the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Runs only after setupViews has assigned recyclerView, because onViewCreated calls super
        // first.
        adapter = new StickerAdapter(getActivity(), items, initialPosition).setListener(this.adapterListener);
        recyclerView.setAdapter(adapter);
    }


    /**
     * onExitBackground fires from the exit button; onCloseBackground fires from the close button
     * or notifyClose.
     */
    public interface ListFragmentListener {

        void onExitBackground();

        void onCloseBackground();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_exit_bg) {
            if (listener != null)
                listener.onExitBackground();
        } else if (view.getId() == R.id.btn_close) {
            if (listener != null)
                listener.onCloseBackground();
        }
    }

    @Override
    public void onDismissed() {

    }
}
