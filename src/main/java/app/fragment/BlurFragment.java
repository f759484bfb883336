/*
 * Blur panel with a seek bar for blur strength and a rounded preview of a bitmap. newInstance
 * seeds the bitmap, listener and starting seek position. setupViews, called from
 * BaseFragment.onViewCreated, finds and styles the views, sets the starting progress, attaches
 * listeners and loads the preview. A blur change is reported once per drag, when the touch ends.
 * Clicks on the preview, exit and close buttons each map to their own listener callback.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import galrato.android.eraser.R;

/**
 * Declaring View.OnClickListener again only restates what BaseFragment already implements.
 */
public class BlurFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar seekBar;

    private ImageView previewView;
    private ImageView exitButton;

    private BlurFragmentListener listener;

    private Bitmap bitmap;

    /**
     * Starting position of the seek bar. It stays 0 unless newInstance sets it from currentBlur.
     */
    private int initialBlur = 0;


    public static BlurFragment newInstance(Bundle bundle, BlurFragmentListener listener, Bitmap bitmap, int currentBlur) {

        BlurFragment fragment = new BlurFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        fragment.initialBlur = currentBlur;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(
                R.layout.free_fragment_blur,
                container, false);

        return  viewRoot;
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
        seekBar = (SeekBar) findViewById(R.id.free_blur_seekbar);
        previewView = (ImageView) findViewById(R.id.img_preview);
        previewView.setOnClickListener(this);

        exitButton = (ImageView) findViewById(R.id.btn_exit_blur);
        exitButton.setOnClickListener(this);

        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // SRC_IN paints the seekbar colour only where the progress drawable has pixels, keeping
        // the drawable's shape.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_IN);
        // Set before the change listener is attached, and setProgress fires no touch callbacks, so
        // opening the panel never calls onBlurChanged.
        seekBar.setProgress(initialBlur);

        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        // Comes last because loadPreview needs previewView to be already found.
        loadPreview(this.bitmap);
    }

    /**
     * Sends the same onClose callback as the close button, for callers outside the fragment.
     */
    public void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Can be called again to show another bitmap, but only after setupViews has set previewView
     * and while the fragment is attached, since requireContext throws otherwise. CenterCrop is
     * applied first, then the corners are rounded with a radius of 7 pixels.
     */
    public void loadPreview(Bitmap bitmap) {
        RequestBuilder preview = Glide.with(requireContext())
                .asDrawable()
                .load(bitmap)
                .transform(new CenterCrop(), new RoundedCorners(7));
        preview.into(previewView);
    }


    public interface BlurFragmentListener {
        void onPreviewClick();
        void onExitBlur();
        void onBlurChanged(int position);
        void onClose();

    }

    /**
     * Left empty so positions reached during a drag are not reported; only the release in
     * onStopTrackingTouch counts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the progress at release, so dragging from 0 to 40 sends a single
        // onBlurChanged(40) rather than every step in between.
        if (seekBar.getId() == R.id.free_blur_seekbar) {
            if (listener != null)
                listener.onBlurChanged(seekBar.getProgress());
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_preview) {
            if (listener != null) listener.onPreviewClick();
        } else if (v.getId() == R.id.btn_exit_blur) {
            if (listener != null) listener.onExitBlur();
        } else if (v.getId() == R.id.btn_close) {
            if (listener != null) listener.onClose();
        }
    }

    @Override
    public void onDismissed() {

    }
}
