/*
 * Shows two seek bars, for text size and padding, seeded from the fragment arguments and reported
 * to a TextEditListener. Both bars share one change handler, which tells them apart by view id and
 * turns a size position back into a size by adding 14. newInstance sets no arguments, so the
 * caller must call setArguments before the view is created, since initSeekBars reads them.
 */
package galrato.com.eraser.textedit;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import galrato.android.eraser.R;

public class TextEditFragment extends BaseTextFragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = TextEditFragment.class.getSimpleName();
    private AppCompatSeekBar sizeSeekBar;

    private AppCompatSeekBar paddingSeekBar;

    private TextEditListener editListener;

    public static TextEditFragment newInstance(TextEditListener listener) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.editListener = listener;
        return fragment;
    }

    private void initSeekBars() {
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);

        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_IN);
        paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_IN);
        // Size positions 0 to 50 map to text sizes 14 to 64; with no TEXT_SIZE argument, the
        // default of 40 gives position 26.
        sizeSeekBar.setMax(50);
        // The size seek bar starts at a text size of 14
        sizeSeekBar.setProgress((int) getArguments().getFloat("TEXT_SIZE", 40f) -14);
        paddingSeekBar.setMax(50);
        // Padding maps one to one onto positions 0 to 50 and defaults to 0 when PADDING_TEXT is
        // absent; the cast drops any fraction of the float.
        paddingSeekBar.setProgress((int) getArguments().getFloat("PADDING_TEXT", 0f));
        // Listeners are attached after both positions are set, so seeding the bars does not call
        // the edit listener.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {

            case R.id.sb_size_text:
                // Adds back the offset of 14, so position 26 reports size 40.
                if (editListener != null) editListener.onSizeChanged(progress + 14);
                break;
            case R.id.sb_padding_text:
                if (editListener!= null) editListener.onPaddingChanged(progress);
                break;

        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSeekBars();
    }

    public interface TextEditListener {
        void onSizeChanged(int progress);

        void onPaddingChanged(int padding);

    }
}
