/*
 * A square crop screen: the bitmap given to newInstance is copied and shown in a CropImageView
 * locked to a 1:1 ratio with handles always visible. Rotate turns the image by 90 degrees. Save
 * hands the cropped bitmap to the listener, if any, and pops the back stack. Exit and back either
 * finish the host activity or just pop this screen, depending on closeOnBack.
 */
package galrato.com.eraser.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.CropImageView;

import galrato.android.eraser.R;

public class CropFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FrameRect";



    private Uri sourceUri;

    private RectF cropRect = null;
    private Bitmap bitmap;

    private CropImageView cropView;
    private CropListener listener;
    /**
     * True finishes the whole activity on back or exit. False only pops this fragment.
     */
    private boolean closeOnBack = true;

    public static CropFragment newInstance(Bitmap bitmap, CropListener listener, boolean closeOnBack) {
        CropFragment fragment = new CropFragment();
        fragment.listener = listener;
        // Works on its own ARGB_8888 copy, so the caller may recycle or change its bitmap
        // afterwards. A null bitmap throws here.
        fragment.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        fragment.closeOnBack = closeOnBack;

        return fragment;
    }

    private void bindViews() {
        cropView = getView().findViewById(R.id.cropImageView);
        getView().findViewById(R.id.btn_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate).setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_replace_bg_quare, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void handleBack() {

        // Guards against a back press after the fragment is detached.
        if (getActivity() != null) {
            if (closeOnBack)
                getActivity().finish();
            else
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                handleBack();
                break;
            case R.id.btn_rotate:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;

            case R.id.btn_save:
                // The back stack is popped whether or not a listener exists, so the crop is
                // dropped when none is set.
                if (listener != null) listener.onCropSaved(cropView.getCroppedBitmap());
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        cropView.setImageBitmap(bitmap);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        // Locks the crop frame to a square, for example 600x600 px, whatever the image shape.
        cropView.setCustomRatio(1, 1);

    }

    public interface CropListener {
        void onCropSaved(Bitmap result);
    }
}
