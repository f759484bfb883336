/*
 * Lets the user turn, mirror and crop one image before passing it on. onViewCreated wires the
 * buttons, loads editBitmap from the "crop_image" path in the arguments or from
 * BitmapStore.firstBitmap, and fills a native ad slot from AdProvider. Each rotate or flip
 * replaces editBitmap with a transformed copy and shows it at once, so edits stack on the current
 * image. Crop sends a copy to RatioCropFragment, and onCropped swaps the returned bitmap in after
 * scaling it to the screen.
 */
package galrato.com.eraser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import app.util.BitmapDecoder;

import galrato.android.eraser.R;
import galrato.com.eraser.effects.BitmapStore;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Holds editBitmap and offers rotate, flip, crop and save. Crop opens RatioCropFragment, which reports
 * back through onCropped. Save puts the result in BitmapStore.secondBitmap and sends
 * "fun_fragment" = "EDIT" to the listener.
 */
public class EditFragment extends BaseFragment implements View.OnClickListener,
        RatioCropFragment.CropListener {

    private static final String DEFAULT_TAG_UNUSED = "SampleCropImage";

    private String tempName;

    private String tempPath;

    private String cropPath;

    /**
     * Reset after each rotate or flip, which already turned editBitmap itself, so crop and save
     * draw editBitmap through it at its own size.
     */
    private Matrix m = new Matrix();


    private ImageView imageView;

    /**
     * The image as currently shown; each edit replaces it with a new bitmap rather than drawing
     * into it, and it is null until loadImage runs.
     */
    private Bitmap editBitmap;

    private EditListener mEditListener;

    public interface EditListener {
        /**
         * Called from onClick on save, before this fragment pops the back stack.
         */
        public void onResult(Bundle pathBundles);
    }

    private int pendingIndex;

    /**
     * The listener is kept in a field only; onAttach takes it back if the framework recreates the
     * fragment.
     */
    public static EditFragment newInstance(Bundle pathBundle, EditListener el) {

        // The bundle becomes the arguments as given; a null bundle leaves getArguments() null,
        // which makes loadImage fall back to BitmapStore.firstBitmap.
        EditFragment fragment = new EditFragment();
        fragment.mEditListener = el;
        fragment.setArguments(pathBundle);
        return fragment;
    }


    /**
     * Scaling y by -1 and then turning 180 degrees about the centre nets out to scaling x by -1,
     * so the image is mirrored left to right; a pixel at the top left of a 200x100 image ends at
     * the top right.
     */
    private void flipVertical() {
        m = new Matrix();
        Bitmap b = editBitmap;
        m.postScale(1, -1, b.getWidth() / 2, b.getHeight() / 2);
        m.postRotate(180, b.getWidth() / 2, b.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        imageView.setImageBitmap(editBitmap);

        m.reset();
    }

    /**
     * The x mirror followed by a 180 degree turn nets out to scaling y by -1, so this mirrors the
     * image top to bottom and keeps its size.
     */
    private void flipHorizontal() {
        m = new Matrix();
        Bitmap b = editBitmap;
        m.postScale(-1, 1, b.getWidth() / 2, b.getHeight() / 2);
        m.postRotate(180, b.getWidth() / 2, b.getHeight() / 2);
        editBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        imageView.setImageBitmap(editBitmap);

        m.reset();
    }


    private Handler handler = new Handler();

    private AdView adView;


    /**
     * Shows one cached native ad in the add_view slot or hides the slot. With three or more ads
     * the choice is index 0 or 1 at random, since nextInt(2) gives only 0 or 1. With one or two
     * ads it is the first.
     */
    private void loadAd() {
        Random rand = new Random();
        int adIndex = rand.nextInt(2);


        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {

            UnifiedNativeAd nativeAd = null;

            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                nativeAd = AdProvider.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = AdProvider.getInstance().getNativeAds().get(adIndex);
            }


            // getView() is non-null here because loadAd runs from onViewCreated.
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);

            // A null entry in the list hides the slot just as an empty list does; INVISIBLE keeps
            // the slot's space in the layout.
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.INVISIBLE);
            }

        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.INVISIBLE);
        }


    }


    private DisplayMetrics metrics;

    /**
     * Must run before loadImage, which sets the image on imageView; every button's click lands in
     * onClick.
     */
    private void bindViews() {
        imageView = getView().findViewById(R.id.img_edit);

        getView().findViewById(R.id.btn_crop).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_top).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_save).setOnClickListener(this);

    }

    /**
     * A -90 degree turn is counter-clockwise on screen because Android's y axis points down;
     * createBitmap sizes the result to the turned bounds, so a 400x300 image becomes 300x400.
     */
    private void rotateLeft() {
        m = new Matrix();
        m.postRotate(-90, editBitmap.getWidth() / 2, editBitmap.getHeight() / 2);

        editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), m, true);
        imageView.setImageBitmap(editBitmap);
        m.reset();
    }

    /**
     * Same as rotateLeft but clockwise, so one call to each brings the image back to its starting
     * orientation.
     */
    private void rotateRight() {
        m = new Matrix();
        m.postRotate(90, editBitmap.getWidth() / 2, editBitmap.getHeight() / 2);

        editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), m, true);
        imageView.setImageBitmap(editBitmap);
        m.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * RatioCropFragment calls this with its result. The result is scaled to the screen before it
     * replaces editBitmap, so later rotations and saves work on the cropped image.
     */
    @Override
    public void onCropped(Bitmap bitmap) {

        editBitmap = scaleToScreen(bitmap);
        imageView.setImageBitmap(editBitmap);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only fills a missing listener; one passed to newInstance is never replaced.
        if (mEditListener == null) mEditListener = findListener(this, EditListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Needs imageView bound first. With arguments, the path under "crop_image" is decoded with the
     * screen width in pixels passed to BitmapDecoder, and a missing key gives a null path. Without
     * arguments editBitmap refers to the shared BitmapStore.firstBitmap itself, which later edits
     * replace rather than change.
     */
    public void loadImage() {

        if(getArguments() != null) {
            cropPath = getArguments().getString("crop_image", null);
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            editBitmap = new BitmapDecoder(getActivity()).decodeFile(cropPath, metrics.widthPixels);
        } else {
            editBitmap = BitmapStore.firstBitmap;
        }
        imageView.setImageBitmap(editBitmap);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_crop:


                // The copy goes through m, which is the identity after any rotate or flip, so the
                // crop screen gets the image as currently shown.
                Bitmap cropBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), m, true);
                // add, not replace, keeps this fragment and its view under the crop screen, and
                // the back stack entry lets Back return here.
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, RatioCropFragment.newInstance(cropBitmap,this)).addToBackStack(RatioCropFragment.class.getSimpleName()).commit();
                break;


            case R.id.btn_edit_exit:

                // Leaves without saving, so BitmapStore.secondBitmap is not touched.
                requireActivity().getSupportFragmentManager().popBackStack();;

                break;

            case R.id.btn_edit_save:

                editBitmap = Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), m, true);

                // secondBitmap is set even when there is no listener; in that case nothing is sent
                // and the screen stays open.
                BitmapStore.secondBitmap = editBitmap;

                Bundle pathBundle = new Bundle();

                pathBundle.putString("fun_fragment", "EDIT");

                if(mEditListener != null) {
                    // onResult runs before the back stack is popped.
                    mEditListener.onResult(pathBundle);
                    requireActivity().getSupportFragmentManager().popBackStack();;
                }
                break;

            case R.id.btn_rotate_left:
                rotateLeft();
                break;
            case R.id.btn_rotate_right:
                rotateRight();
                break;

            // btn_flip_left mirrors left to right and btn_flip_top mirrors top to bottom, as the
            // two flip methods show.
            case R.id.btn_flip_left:
                flipVertical();
                break;
            case R.id.btn_flip_top:
                flipHorizontal();
                break;
        }
    }

    /**
     * Scales sBitmap up or down to fit the display and keeps its aspect ratio, setting the side
     * with the larger ratio to the screen's size. On a 1080x1920 display, 2160x1920 gives ratios 2
     * and 1, so width wins and the result is 1080x960. 540x480 gives 0.5 and 0.25 and is enlarged
     * to 1080x960.
     */
    public Bitmap scaleToScreen(Bitmap sBitmap) {

        DisplayMetrics mDisp = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisp);

        int width = mDisp.widthPixels;
        int height = mDisp.heightPixels;

        float widthRatio = (float) sBitmap.getWidth()/width;
        float heightRatio = (float) sBitmap.getHeight()/height;

        if (widthRatio > heightRatio) {
            // Multiplying before dividing means the int result only drops its fraction, e.g.
            // 1000*1080/2001 = 539. With filter false, scaling uses no smoothing.
            sBitmap = Bitmap.createScaledBitmap(sBitmap, width, sBitmap.getHeight() * width / sBitmap.getWidth(), false);

        } else {
            sBitmap = Bitmap.createScaledBitmap(sBitmap, sBitmap.getWidth() * height / sBitmap.getHeight(), height, false);
        }
        return sBitmap;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    /**
     * bindViews must come before loadImage, and loadAd needs the view from onCreateView, which
     * getView() returns from here on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        bindViews();

        loadImage();

        loadAd();
    }

    @Override
    public void handleBack() {

    }


    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd} object.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        // The getters used below return these registered views, so registration must come first.
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when missing.

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon keeps its space (INVISIBLE), while a missing rating collapses its view
        // (GONE).
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            // The advertiser is filled in only when there is no star rating; with a rating its
            // view keeps the visibility the layout gave it.
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is set up, so the ad is bound to the filled view.
        adView.setNativeAd(nativeAd);




    }




    /**
     * Inserts b through insertImage with the fixed title "Title" and returns the parsed result,
     * or null when the insert fails.
     */
    public Uri saveBitmap(Context context, Bitmap b) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap itself is handed to insertImage with a null description, and the returned
        // string is the content URI of the new media store row.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "Title", null);
        return path == null ? null : Uri.parse(path);

    }
}
