/*
 * Hosts the sticker editing panel: a horizontal list of edit actions, a discrete opacity seek bar
 * and a done button. The edit listener given to newInstance goes both to the action adapter and to
 * the seek bar handler, while a separate done listener hears the button. onViewCreated binds the
 * views first and then builds the list, because setupRecycler needs editorRecycler to be set
 * already.
 */
package galrato.com.eraser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import galrato.android.eraser.R;
import galrato.com.eraser.sticker.StickerEditAdapter;

public class StickerOpacityFragment extends Fragment implements DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener{


    private RecyclerView editorRecycler;
    private DiscreteSeekBar opacitySeekBar;
    private DoneListener doneListener;
    /**
     * The starting opacity, copied in by newInstance and used only to place the seek bar.
     */
    private int opacity =0;
    private StickerEditAdapter.OnEditActionListener editListener;
    public  static StickerOpacityFragment newInstance(Bundle bundle, StickerEditAdapter.OnEditActionListener editListener, DoneListener doneListener, int opacity) {
        StickerOpacityFragment fragment = new StickerOpacityFragment();
        fragment.editListener = editListener;
        fragment.setArguments(bundle);
        fragment.opacity = opacity;
        fragment.doneListener = doneListener;
        return fragment;



    }

    /**
     * Gives a new StickerEditAdapter the editListener each time the view is created, with the list
     * scrolling horizontally.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        editorRecycler.setLayoutManager(layoutManager);
        StickerEditAdapter adapter = new StickerEditAdapter(getActivity()).setListener(editListener);
        editorRecycler.setAdapter(adapter);
    }

    private void initViews() {
        editorRecycler = getView().findViewById(R.id.editer_rview);
        getView().findViewById(R.id.btn_done).setOnClickListener(this);
        opacitySeekBar = getView().findViewById(R.id.sticker_opacity_seekbar);
        opacitySeekBar.setMax(235);
        // The bar position is the opacity minus 20: an opacity of 255 lands at 235, the maximum,
        // and an opacity of 120 lands at 100.
        opacitySeekBar.setProgress(opacity-20);
        // Registered after setProgress, and onProgressChanged also requires fromUser, so placing
        // the bar in code never reports a change.
        opacitySeekBar.setOnProgressChangeListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onClick(View v) {
        // Only the done button is wired to this handler in initViews; the id check keeps any other
        // view from firing onDone.
        if (v.getId() == R.id.btn_done) {
            if (doneListener != null) {
                doneListener.onDone();
            }
        }


    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Only changes dragged by the user are reported, and the bar value is passed on as it is.
        if (editListener != null && fromUser) {
            editListener.onStickerOpacityChanged(value);

        }



    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_editer,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupRecycler();
    }

    public interface DoneListener {
        void onDone();
    }
}
