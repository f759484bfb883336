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

import app.photo.editor.AppResources;
import app.photo.editor.adapter.IconAdapter;

/**
 * Grid of icons backed by IconAdapter. Selection goes through the adapter listener, and this
 * fragment only handles its exit button.
 */
public class IconFragment extends BaseFragment implements View.OnClickListener {

    private GridView gridView;
    private ImageView exitButton;

    private ArrayList<String> items = new ArrayList<>();
    private IconAdapter.IconAdapterListener adapterListener = null;

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and
     * postDelayed runs there.
     */
    private Handler handler = new Handler();


    public static IconFragment newInstance(Bundle bundle,
                                           ArrayList<String> items,
                                           IconAdapter.IconAdapterListener listener) {

        IconFragment fragment = new IconFragment();

        fragment.adapterListener = listener;
        fragment.items = items;
        fragment.r(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot =  inflater.inflate(
                AppResources.Layout.free_fragment_icon, container, false);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGrid();
    }


    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }


    @Override
    protected void setupViews() {
        gridView = (GridView) r1().findViewById(AppResources.Id.sticker_gridview);
        // The click listener goes on btn_icon_exit, while the pressed image is shown on the
        // separate img_icon_exit view.
        r1().findViewById(AppResources.Id.btn_icon_exit).setOnClickListener(this);
        exitButton = (ImageView) findViewById2(AppResources.Id.img_icon_exit);
    }


    // Shows the pressed icon briefly before restoring it and handing back to the fragment manager.
    @Override
    public void onClick(View view) {
        // Every registered view lands here. Only btn_icon_exit is registered, so the id is not
        // checked.
        exitButton.setImageResource(AppResources.Drawable2.ic_down_press);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitButton.setImageResource(AppResources.Drawable2.ic_down);

                X0().j();
            }
        }, 100);
    }

    private void setupGrid() {
        // The adapter gets the caller's list directly, together with the adapter listener from
        // newInstance.
        IconAdapter adapter = new IconAdapter(L0(), items).setListener(adapterListener);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onDismissed() {

    }
}
