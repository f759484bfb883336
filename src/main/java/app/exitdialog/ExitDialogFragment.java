/*
 * Shows a full-width exit confirmation dialog that holds a native ad when one was supplied and a
 * rounded preview image otherwise. newInstance stores the exit listener and the ad on the new
 * fragment. onViewCreated then wires the cancel and exit buttons and makes exactly one of the ad
 * view or the background image visible. It also loads the preview drawable into the background
 * image through Glide. Cancel only dismisses, while exit dismisses and then calls
 * ExitListener.onExit when a listener is set.
 */
package app.exitdialog;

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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import galrato.android.eraser.R;

/**
 * Implements View.OnClickListener itself, so the single onClick below serves both dialog buttons
 * and tells them apart by view id.
 */
public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

    private String tag = "ExitDialogClass";
    private Context context;
    private ExitListener listener;


    private ConnectivityManager connectivityManager;

    private ImageView backgroundView;
    /**
     * Set by newInstance and may be null, in which case showAdOrBackground takes the
     * background-image branch instead of populating the ad.
     */
    private UnifiedNativeAd nativeAd;


    @Override
    public void onResume() {
        // Stretches the dialog window to full width with content height before the superclass
        // call.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is dropped here, before the dialog takes this view as its content.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        return inflater.inflate(R.layout.exit_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPlaceholder();
        bindClickListeners();
        // Runs after bindClickListeners, and both look views up through getView(), so the layout
        // inflated by onCreateView must contain dialog_cancel, dialog_exit, ad_view and image_bg.
        showAdOrBackground();


        // The preview is loaded even when an ad is shown, but image_bg is GONE in that case, so
        // the image stays out of sight.
        ImageView backImageView = view.findViewById(R.id.image_bg);
        
        // CenterCrop runs first, then RoundedCorners rounds the corners of the cropped result with
        // a radius of 8 pixels.
        RequestBuilder preview = Glide.with(getContext()).asDrawable()
                .load(R.drawable.preview_ads)
                .transform(new CenterCrop(), new RoundedCorners(8));

        preview.into(backImageView);
    }

    /**
     * getView() is non-null here only because this is called from onViewCreated, after
     * onCreateView has returned the layout.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.dialog_cancel).setOnClickListener(this);
        getView().findViewById(R.id.dialog_exit).setOnClickListener(this);
    }

    private void setupPlaceholder() {
    }


    /**
     * Either argument may be null. A null ad shows the background image, and a null listener makes
     * the exit button do nothing.
     */
    public static ExitDialogFragment newInstance(ExitListener listener, UnifiedNativeAd nativeAd) {
        ExitDialogFragment fragment = new ExitDialogFragment();
        fragment.listener = listener;
        fragment.nativeAd = nativeAd;
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_exit) {
            // With no listener the exit click neither dismisses nor reports; cancel always calls
            // dismiss().
            if (listener != null) {
                // dismiss() runs before onExit, so the listener is called after the dismiss call.
                dismiss();
                listener.onExit();
            }
        }
    }


    /**
     * Implemented by the host and called once per exit click, after dismiss() has been called.
     */
    public interface ExitListener {
        void onExit();
    }


    /**
     * Toggles the two views in opposite directions on each branch, so only one of ad_view and
     * image_bg is ever visible.
     */
    private void showAdOrBackground() {
        if (nativeAd != null) {
            UnifiedNativeAdView unifiedNativeAdView =  getView().findViewById(R.id.ad_view);
            // The ad view is filled before it is made visible, so it never appears empty.
            populateNativeAd(nativeAd, unifiedNativeAdView);
            getView().findViewById(R.id.image_bg).setVisibility(View.GONE);
            getView().findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.ad_view).setVisibility(View.GONE);
            getView().findViewById(R.id.image_bg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and binds the ad itself
     * only as the last step.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView =  adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Media images are scaled to fill the media view, and any overflow is cropped.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // The headline and call-to-action views are cast below to TextView and Button, so the
        // layout must use those widget types or a ClassCastException follows.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));


        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the headline does not shift
            // when an ad has no icon.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Without a star rating the advertiser is shown instead, if present.
        if (nativeAd.getStarRating() == null) {
            // GONE frees the rating's space for the advertiser text shown in its place.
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


        // Called after every asset view has been registered and filled, so the ad is bound to a
        // fully populated view.
        adView.setNativeAd(nativeAd);


    }


}
