/*
 * Builds the blend screen from a file list given at creation: onViewCreated decodes the first and
 * last file, stretches the last to the first's size and shows an opening mix. Every seek bar
 * change recomputes the whole mix from those two bitmaps and the opacity field, and save blends
 * once more, so the listener gets what is on screen. With a single file, both bitmaps come from
 * it.
 */
package lib.collage.blend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import galrato.android.eraser.R;

/**
 * Blends two picked photos into one: the second is laid over the first, scaled to its size, with
 * an opacity the seek bar sets. Save hands the blended bitmap to the listener; exit asks it to
 * close the screen.
 */
public class BlendFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onBitmapSelected(Bitmap bitmap);

        void onDismissRequested();
    }

    /**
     * Percent of the overlay shown at first; a SeekBar's default range of 0 to 100 matches the
     * percent scale blend divides by.
     */
    private static final int START_OPACITY = 50;

    private ArrayList<File> files;
    private Listener listener;
    private Bitmap base;
    private Bitmap overlay;
    private ImageView imageView;
    private int opacity = START_OPACITY;

    public static BlendFragment newInstance(ArrayList<File> files, Listener listener) {
        BlendFragment fragment = new BlendFragment();
        fragment.files = files;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image_blend);
        SeekBar seekBar = view.findViewById(R.id.seekbar_blend);
        // The progress is set before the listener is attached; otherwise onProgressChanged would
        // call blend while base is still null.
        seekBar.setProgress(opacity);
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_blend_save).setOnClickListener(v -> listener.onBitmapSelected(blend()));
        view.findViewById(R.id.btn_blend_exit).setOnClickListener(v -> listener.onDismissRequested());
        base = BitmapFactory.decodeFile(files.get(0).getPath());
        Bitmap second = BitmapFactory.decodeFile(files.get(files.size() - 1).getPath());
        // Stretching the overlay to exactly the base's size lets both pixel arrays share one width
        // and one index.
        overlay = Bitmap.createScaledBitmap(second, base.getWidth(), base.getHeight(), true);
        imageView.setImageBitmap(blend());
    }

    /**
     * Mixes each pixel: the overlay's colour weighted by the opacity over the base's.
     */
    Bitmap blend() {
        int width = base.getWidth();
        int height = base.getHeight();
        int[] under = new int[width * height];
        int[] over = new int[width * height];
        base.getPixels(under, 0, width, 0, 0, width, height);
        overlay.getPixels(over, 0, width, 0, 0, width, height);
        for (int i = 0; i < under.length; i++) {
            // Alpha is forced opaque; the loop mixes blue, green and red, one byte at a time from
            // shift 0 to 16.
            int mixed = 0xFF000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int a = (under[i] >> shift) & 0xFF;
                int b = (over[i] >> shift) & 0xFF;
                // Example at opacity 50: a base channel of 200 and an overlay channel of 100 give
                // (200 * 50 + 100 * 50) / 100 = 150; opacity 0 keeps the base and 100 the overlay.
                mixed |= ((a * (100 - opacity) + b * opacity) / 100) << shift;
            }
            under[i] = mixed;
        }
        return Bitmap.createBitmap(under, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        opacity = progress;
        imageView.setImageBitmap(blend());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
