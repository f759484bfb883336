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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.r.d.c0;
import com.bumptech.glide.load.r.d.l;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.photo.editor.AppResources;

/**
 * Dialog that shows a native ad when one was given, or a static background image otherwise, with
 * cancel and exit buttons.
 */
public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

    private String tag = "ExitDialogClass";
    private Context context;
    private ExitListener listener;


    private ConnectivityManager connectivityManager;

    private ImageView backgroundView;
    /**
     * Set only through newInstance; when null, showAdOrBackground shows the background image
     * instead of the ad.
     */
    private UnifiedNativeAd nativeAd;


    @Override
    public void O1() {
        // Stretches the window returned by m2() to full width with content height before the
        // superclass call.
        WindowManager.LayoutParams layoutParams = m2().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        m2().getWindow().setAttributes(layoutParams);
        super.O1();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.exit_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPlaceholder();
        bindClickListeners();
        // Runs after bindClickListeners, and both look views up through r1(), so the layout
        // inflated by onCreateView must contain dialog_cancel, dialog_exit, ad_view and image_bg.
        showAdOrBackground();

        if (m2() != null) {
            m2().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        ImageView backImageView = view.findViewById(AppResources.Id.image_bg);
        
        // The preview is loaded into image_bg even when showAdOrBackground has just hidden it.
        RequestBuilder preview = (RequestBuilder) Glide.with(S0()).b()
                .load(Integer.valueOf(AppResources.Drawable2.preview_ads))
                .transform(new Transformation[]{new l(), new c0(8)});

        preview.into(backImageView);
    }

    private void bindClickListeners() {
        r1().findViewById(AppResources.Id.dialog_cancel).setOnClickListener(this);
        r1().findViewById(AppResources.Id.dialog_exit).setOnClickListener(this);
    }

    private void setupPlaceholder() {
    }


    /**
     * Listener and ad are kept only in fields. An instance created any other way has both null, so
     * the background is shown and the exit button does nothing.
     */
    public static ExitDialogFragment newInstance(ExitListener listener, UnifiedNativeAd nativeAd) {
        ExitDialogFragment fragment = new ExitDialogFragment();
        fragment.listener = listener;
        fragment.nativeAd = nativeAd;
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.Id.dialog_cancel) {
            k2();
        } else if (view.getId() == AppResources.Id.dialog_exit) {
            // With no listener the exit click neither dismisses nor reports; cancel always calls
            // k2().
            if (listener != null) {
                // k2() runs before onExit, so the listener is called after the dismiss call.
                k2();
                listener.onExit();
            }
        }
    }


    public interface ExitListener {
        void onExit();
    }


    /**
     * Exactly one of ad_view and image_bg is left visible, and each branch sets both of them.
     */
    private void showAdOrBackground() {
        if (nativeAd != null) {
            UnifiedNativeAdView unifiedNativeAdView =  r1().findViewById(AppResources.Id.ad_view);
            populateNativeAd(nativeAd, unifiedNativeAdView);
            r1().findViewById(AppResources.Id.image_bg).setVisibility(View.GONE);
            r1().findViewById(AppResources.Id.ad_view).setVisibility(View.VISIBLE);
        } else {
            r1().findViewById(AppResources.Id.ad_view).setVisibility(View.GONE);
            r1().findViewById(AppResources.Id.image_bg).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every asset view is registered on adView before setNativeAd, which the Mobile Ads SDK needs
     * to attach the ad to those views.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView =  adView.findViewById(AppResources.Id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(AppResources.Id.ad_headline));
        adView.setCallToActionView(adView.findViewById(AppResources.Id.ad_call_to_action));
        adView.setIconView(adView.findViewById(AppResources.Id.ad_icon));


        adView.setStarRatingView(adView.findViewById(AppResources.Id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(AppResources.Id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.i());

        ((Button) adView.getCallToActionView()).setText(nativeAd.g());

        NativeAd.Image icon = nativeAd.j();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // an ad has no icon.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Without a star rating the advertiser is shown instead, if present.
        if (nativeAd.p() == null) {
            // GONE frees the rating's space for the advertiser text. An empty advertiser stays
            // INVISIBLE, which keeps that space reserved.
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.e() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.e());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.p().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        // Called last, after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);


    }


}
