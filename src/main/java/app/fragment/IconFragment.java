/*
 * Grid of icons filled by IconAdapter from the list given to newInstance, plus a button that
 * leaves the panel. Icon picks go straight to the adapter listener, since this fragment has no
 * listener of its own. The exit button flashes a pressed image, then pops the parent fragment
 * manager's back stack after a short delay.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.adapter.IconAdapter;
import galrato.android.eraser.R;

public class IconFragment extends BaseFragment implements View.OnClickListener {

    private GridView gridView;
    private ImageView exitButton;

    private ArrayList<String> items = new ArrayList<>();
    private IconAdapter.IconAdapterListener adapterListener = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and the
     * posted runnable touches views on it.
     */
    private Handler handler = new Handler();


    public static IconFragment newInstance(Bundle bundle,
                                           ArrayList<String> items,
                                           IconAdapter.IconAdapterListener listener) {

        IconFragment fragment = new IconFragment();

        fragment.adapterListener = listener;
        fragment.items = items;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot =  inflater.inflate(
                R.layout.free_fragment_icon, container, false);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGrid();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setupViews() {
        gridView = getView().findViewById(R.id.sticker_gridview);
        getView().findViewById(R.id.btn_icon_exit).setOnClickListener(this);
        // The click target is btn_icon_exit, but the image that flashes is this separate
        // img_icon_exit view.
        exitButton = (ImageView) findViewById(R.id.img_icon_exit);
    }


    // Shows the pressed icon briefly before restoring it and handing back to the fragment manager.
    @Override
    public void onClick(View view) {
        exitButton.setImageResource(R.drawable.ic_down_press);

        // The pressed image stays for 100 ms before the runnable restores it and pops the back
        // stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitButton.setImageResource(R.drawable.ic_down);

                // popBackStack is queued by the fragment manager rather than run at once.
                getParentFragmentManager().popBackStack();
            }
        }, 100);
    }

    private void setupGrid() {
        // Runs after setupViews has assigned gridView, since onViewCreated calls super first.
        IconAdapter adapter = new IconAdapter(getActivity(), items).setListener(adapterListener);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDismissed() {

    }
}
