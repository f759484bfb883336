/*
 * Shows a saved image from the URI in the key_uri_file_save argument and offers back, delete,
 * share and view actions through onClick. Deleting goes through showDeleteConfirmDialog, which
 * resolves the URI to a file path, removes it through ShareHelper, shows a toast and leaves the
 * screen. onViewCreated must run first, since it stores the photoUri every action uses, and on
 * some visits it shows an interstitial ad.
 */
package galrato.com.eraser.fragment.editor;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.lib.collageview.util.CollageLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.BitmapFileWriter;
import galrato.android.eraser.R;
import galrato.com.eraser.custom.collage.CollageToast;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.image.ShareHelper;

public class SaveFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SaveFragment.class.getSimpleName();
    /**
     * Set in onViewCreated and read by every action; it is null until then.
     */
    private Uri photoUri;
    private AppCompatImageView saveImageView;

    public static SaveFragment newInstance(Bundle args) {
        SaveFragment fragment = new SaveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showDeleteConfirmDialog() {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom).setCancelable(false);
        // Keep editing only dismisses the dialog.
        alertDialogBuilder.setMessage(R.string.dialog_message).setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Deletion works on a file path, so the URI is resolved to one first.
                String filePath = BitmapFileWriter.getPathFromUri(getActivity(), photoUri);
                ShareHelper.deleteImageFromMediaStore(getActivity().getContentResolver(), filePath);
                CollageToast.show(getActivity(), getActivity(), getString(R.string.delete_photo_success));
                // Pops back after deleting, since the image on screen has been removed.
                getActivity().onBackPressed();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here have no effect.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.bt_delete:
                showDeleteConfirmDialog();
                break;
            case R.id.bt_share:
                ShareHelper.shareImage(getActivity(), photoUri);
                break;
            case R.id.iv_gallery:
                ShareHelper.viewImage(getActivity(), photoUri);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.bt_delete).setOnClickListener(this);
        view.findViewById(R.id.bt_share).setOnClickListener(this);
        view.findViewById(R.id.iv_gallery).setOnClickListener(this);


        // getParcelable returns null when the key is absent.
        photoUri = getArguments().getParcelable("key_uri_file_save");
        CollageLog.log(TAG,"mUriPhoto="+photoUri.getPath());
        saveImageView = getView().findViewById(R.id.save_image);

        if (photoUri != null) {
            // Passes the URI's string form to Universal Image Loader, which loads it
            // asynchronously into the view.
            ImageLoader.getInstance().displayImage(String.valueOf(photoUri), saveImageView);
        }
        // Shows the interstitial only when the current millisecond count is even, so roughly half
        // of the visits show it.
        if (System.currentTimeMillis() % 2 == 0) {
            interstitialLoader.showAd();

        }

    }



    @Override
    public void handleBack() {
    }
}
