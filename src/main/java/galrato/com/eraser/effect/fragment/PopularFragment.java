/*
 * Shows a horizontal list of popular items with save and close buttons. Item clicks go to one
 * listener and button clicks to another, and newInstance supplies both. On view creation it first
 * calls AdLoader.preparePopular, then looks up the views, then builds a PopularAdapter over
 * AdLoader.popularList.
 */
package galrato.com.eraser.effect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.border.PopularAdapter;

public class PopularFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;


    private PopularListener listener;
    /**
     * Passed to the adapter through setListener; this fragment never calls it itself.
     */
    private PopularAdapter.OnPopularClickListener popularSource;

    public PopularFragment() {
        // Required empty public constructor
    }

    public static PopularFragment newInstance(PopularAdapter.OnPopularClickListener source, PopularListener listener) {
        PopularFragment fragment = new PopularFragment();
        fragment.popularSource = source;
        fragment.listener = listener;

        return fragment;
    }


    /**
     * Uses recyclerView, so it must run after initViews. It reads the shared AdLoader.popularList
     * as it stands when called and builds a new adapter on each call.
     */
    private void setupAdapter() {

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        PopularAdapter adapter = new PopularAdapter(getActivity(), AdLoader.popularList).setListener(popularSource);
        recyclerView.setAdapter(adapter);
    }


    private void initViews() {

        recyclerView = getView().findViewById(R.id.recycler_popular);

        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_save_popular).setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Both buttons check for a missing listener, so on a fragment recreated without
        // newInstance they do nothing.
        switch (v.getId()) {

            case R.id.btn_save_popular:
                if (null != listener) {
                    listener.onSaveClicked();
                }
                break;

            case R.id.btn_close:
                if (null != listener) {
                    listener.onCloseClicked();
                }
                break;


            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before setupAdapter, which reads AdLoader.popularList.
        AdLoader.preparePopular();

        initViews();

        setupAdapter();
    }


    public interface PopularListener {
        void onSaveClicked();

        void onCloseClicked();
    }
}
