/*
 * Shows a horizontal list of frames with save and close buttons, and reports the buttons to a
 * FrameListener. On view creation AdLoader.prepareFrames runs first, then initViews finds the
 * views, then setupAdapter builds an SFrameAdapter over AdLoader.frameList. The adapter also gets
 * a scaled-down copy of the photo and the index of the current frame. Frame clicks go through the
 * listener handed to the adapter, not through this fragment.
 */
package galrato.com.eraser.effect.fragment;

import android.graphics.Bitmap;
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
import galrato.com.eraser.border.SFrameAdapter;

public class SquareFrameFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SFrameAdapter.OnSFrameClickListener frameSource;

    private FrameListener listener;
    /**
     * Must be non-null by the time the view is created, because scaleBitmap reads its width and
     * height.
     */
    private Bitmap bitmap;

    /**
     * Handed to the adapter unchanged; this fragment never updates it when another frame is
     * picked.
     */
    private int frameIndex = 0;

    public SquareFrameFragment() {
        // Required empty public constructor
    }

    public static SquareFrameFragment newInstance(SFrameAdapter.OnSFrameClickListener source, FrameListener listener, Bitmap bitmap, int currentIndex) {

        SquareFrameFragment fragment = new SquareFrameFragment();
        fragment.frameSource = source;
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        fragment.frameIndex = currentIndex;

        return fragment;
    }

    private void setupAdapter() {

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Scales the bitmap on each call, so the adapter gets a new 200-pixel-wide copy rather
        // than the full-size photo.
        SFrameAdapter adapter = new SFrameAdapter(getActivity(), AdLoader.frameList
                , scaleBitmap(bitmap), frameIndex).setListener(frameSource);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {

        recyclerView = getView().findViewById(R.id.recycler_square_frame);

        getView().findViewById(R.id.btn_save_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_save_square_frame:
                if (null != listener) {
                    listener.onFrameApplied();
                }
                break;

            case R.id.btn_close:
                if (null != listener) {
                    listener.onFrameCancelled();
                }
                break;

            default:
                break;
        }
    }


    //scale down the bitmap by targeted value
    private Bitmap scaleBitmap(Bitmap bmp){
        // Height keeps the aspect ratio through integer division, which truncates: a 1080x1920
        // photo gives 200*1920/1080 = 355, so the copy is 200x355. A source more than 200 times
        // wider than it is tall, such as 1000x4, gives a height of 0, which createScaledBitmap
        // rejects with an IllegalArgumentException.
        int targetW = 200;
        int targetH = targetW * bmp.getHeight() / (bmp.getWidth());
        // filter false samples the nearest pixels without bilinear filtering.
        return Bitmap.createScaledBitmap(bmp, targetW, targetH, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sframe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before setupAdapter reads AdLoader.frameList, and initViews runs before
        // setupAdapter because setupAdapter needs recyclerView.
        AdLoader.prepareFrames();
        initViews();

        setupAdapter();
    }


    public interface FrameListener {
        void onFrameApplied();

        void onFrameCancelled();
    }
}
