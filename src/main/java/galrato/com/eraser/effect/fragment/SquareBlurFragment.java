/*
 * Shows a rounded preview of a bitmap above a blur seek bar, with save and close buttons, and
 * reports each action to a BlurListener. newInstance stores the listener, the bitmap and the
 * starting blur value. onViewCreated calls initViews, which loads the preview, styles the bar and
 * sets its progress before attaching the listeners. The blur value reaches the host only when the
 * user releases the bar, and a tap on the preview is reported as a separate event.
 */
package galrato.com.eraser.effect.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import galrato.android.eraser.R;

public class SquareBlurFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private ImageView previewView;
    private SeekBar blurSeekBar;

    /**
     * Kept as newInstance gave it; initViews loads the preview from it once.
     */
    private Bitmap bitmap;
    private BlurListener listener;
    private int blurValue = 15;

    public SquareBlurFragment() {
        // Required empty public constructor
    }

    public static SquareBlurFragment newInstance(BlurListener listener, Bitmap bitmap, int value) {

        SquareBlurFragment fragment = new SquareBlurFragment();
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        fragment.blurValue = value;

        return fragment;
    }


    private void initViews() {

        blurSeekBar = getView().findViewById(R.id.square_blur_seekbar);
        previewView = getView().findViewById(R.id.img_square_preview);

        getView().findViewById(R.id.btn_save_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        // Runs after previewView is assigned above, because loadPreview draws into it.
        loadPreview(bitmap);

        // set seekbar's custom thumb style and color
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_IN);
        // Set before the change listener is attached, and onProgressChanged is empty anyway, so
        // this does not call onBlurChanged.
        blurSeekBar.setProgress(blurValue);
        blurSeekBar.setOnSeekBarChangeListener(this);

        // Makes the preview itself clickable; onClick forwards its id to onPreviewClicked.
        previewView.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_save_blur:
                if (null != listener) {
                    listener.onBlurApplied();
                }
                break;

            case R.id.btn_close:
                if (null != listener) {
                    listener.onBlurCancelled();
                }
                break;

            case R.id.img_square_preview:
                if (null != listener) {
                    listener.onPreviewClicked();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends one value per drag, read from the bar on release. A change made without touch, such as
     * the setProgress in initViews, never reaches the host.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null != listener) {
            listener.onBlurChanged(seekBar.getProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sblur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }


    public interface BlurListener {
        void onPreviewClicked();

        void onBlurApplied();

        void onBlurChanged(final int value);

        void onBlurCancelled();
    }

    /**
     * Glide first center-crops the bitmap to the view's size and then rounds the corners with a
     * 7-pixel radius, loading the result asynchronously into previewView. requireContext throws if
     * the fragment is not attached, and previewView must already be found, so call this only after
     * initViews.
     */
    public void loadPreview(Bitmap photo) {

        Glide.with(requireContext())
                .asDrawable()
                .load(photo)
                .transform(new CenterCrop(), new RoundedCorners(7))
                .into(previewView);
    }

}
