package galrato.com.eraser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import galrato.android.eraser.R;
import galrato.com.eraser.image.InterstitialLoader;

/**
 * Base for screens with their own back handling, an interstitial loader and one tracked alert
 * dialog.
 */
public abstract class BaseFragment extends Fragment {

    protected InterstitialLoader interstitialLoader;
    private AlertDialog dialog;

    public abstract void handleBack();

    /**
     * A factory method hands a screen its listener in a field, which is empty when the system
     * recreates the screen; the screen then takes back its host activity or the fragment beside
     * it that implements type, or null when none does.
     */
    protected static <T> T findListener(Fragment fragment, Class<T> type) {
        if (type.isInstance(fragment.getActivity())) return type.cast(fragment.getActivity());
        for (Fragment other : fragment.getParentFragmentManager().getFragments()) {
            if (type.isInstance(other)) return type.cast(other);
        }
        return null;
    }

    /**
     * Dismisses the last dialog kept by showAlertDialog if still on screen; dialog is null until
     * one was built.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(dialog != null)
            if(dialog.isShowing())
                dialog.dismiss();

    }

    /**
     * When a rationale is due, the permission request waits for OK; Cancel never requests.
     * Otherwise it requests at once. The fragment asks, so its onRequestPermissionsResult hears.
     */
    protected void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    (dialog, which) -> requestPermissions(new String[]{permission}, requestCode), getString(R.string.label_ok),
                    null, getString(R.string.label_cancel));
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Pairs with setLightStatusBar: the flag set there is cleared here and the bar takes
     * color_menu_app.
     */
    protected  void clearLightStatusBar(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions return
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return;
        // Read light status bar flag
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility dependening on whether we want a Light or Dark theme.

        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_menu_app));

    }

    protected  void setLightStatusBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return;


        // Read light status bar flag
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility dependening on whether we want a Light or Dark theme.

        flags |=  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // OR keeps every other system UI flag as it was.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A new loader is made each time this runs, replacing any earlier one.
        interstitialLoader  = new InterstitialLoader().loadAd(getContext());
    }

    /**
     * The built dialog is kept in dialog so onStop can dismiss it; each call replaces the previous
     * reference.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText, @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.MyDialogThemeWhite);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        dialog = builder.show();
    }
}
