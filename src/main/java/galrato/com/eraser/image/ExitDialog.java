/*
 * Dialog fragment shown on exit, with cancel and exit buttons and a promotional area. Once the
 * view exists, onViewCreated wires the buttons and then fills the area with a random native ad
 * from the shared AdProvider, or with a bundled preview image when the provider has none. onResume
 * stretches the window to full width each time the dialog resumes. The exit callback is injected
 * only through newInstance and runs after the dialog is dismissed.
 */
package galrato.com.eraser.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import galrato.android.eraser.R;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

    private String tag = "ExitDialogClass";

    /**
     * Receives the exit callback; it is assigned only in newInstance, so it stays null for
     * instances created any other way.
     */
    private Listener listener;
    private Context context;
    private ImageView previewImage;
    private ConnectivityManager connectivityManager;

    private void initState() {

    }


    private void loadAdPreview() {
        // Counts the native ads held by the shared provider; zero sends control to the fallback
        // branch, which shows the preview image instead.
        int length = AdProvider.getInstance().getNativeAds().size();
        if (length > 0) {

            // Math.random() lies in [0,1), so truncating its product with length gives an index
            // from 0 to length-1; for example, length 3 and 0.72 give 2.16, which becomes index 2.
            int index = (int) (Math.random() * length);
            UnifiedNativeAdView adView = getView().findViewById(R.id.ad_view);

            UnifiedNativeAd ad = AdProvider.getInstance().getNativeAd(index);
            populateAdView(ad, adView);

            // The ad view and the fallback image are toggled together so that only one of them is
            // visible in either branch.
            getView().findViewById(R.id.image_bg).setVisibility(View.GONE);
            getView().findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.ad_view).setVisibility(View.GONE);
            getView().findViewById(R.id.image_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // The window attributes are rewritten on every resume so the dialog spans the screen width
        // while its height follows the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is dropped here, before the dialog takes this view as its content.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because the DialogFragment installs the returned view as the
        // dialog content itself.
        return inflater.inflate(R.layout.exit_dialog_photo, container, false);
    }

    /**
     * Relies on getView() being non-null, so it can run only after onCreateView has returned; it
     * is called from onViewCreated.
     */
    private void bindButtons() {
        getView().findViewById(R.id.dialog_cancel).setOnClickListener(this);
        getView().findViewById(R.id.dialog_exit).setOnClickListener(this);
    }

    /**
     * Cancel always dismisses. Exit dismisses and then calls onExit, but only when a listener is set;
     * otherwise tapping exit has no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            dismiss();
        } else if (id == R.id.dialog_exit && listener != null) {
            // The dialog is dismissed before onExit runs, so the callback fires with the dialog
            // already closing.
            dismiss();
            listener.onExit();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button and ad setup here all use getView(), which is available because onCreateView
        // has already returned the inflated layout.
        initState();
        bindButtons();
        loadAdPreview();

        ImageView imageView = view.findViewById(R.id.image_bg);
        // The preview drawable is loaded into the fallback image, center-cropped and then given
        // 8-pixel rounded corners; this happens even when an ad was chosen and the image is
        // hidden.
        Glide.with(getContext()).asDrawable().load(R.drawable.preview_ads).transform(new CenterCrop(), new RoundedCorners(8)).into(imageView);


    }

    /**
     * Static factory; the listener passed here is the only way the exit button reaches host code.
     */
    public static ExitDialog newInstance(Listener listener) {
        ExitDialog dialog = new ExitDialog();
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Implemented by the host to react after the user confirms exit.
     */
    public interface Listener {
        void onExit();
    }

    /**
     * Populate a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // The media view is registered with the ad view so the SDK renders the ad's main image or
        // video into it.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Set image scale type
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each asset view is registered first, because the getters used below return exactly these
        // registered views and are then cast to their widget types.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Set other ad assets.

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout when the ad has no
            // icon.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // The advertiser line is handled only when there is no star rating; when a rating exists,
        // the advertiser view keeps whatever visibility the layout gives it.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);

        }


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }
}
