package app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.photo.editor.AppResources;

/**
 * Base for the editor panels. onViewCreated calls setupViews, so subclasses find their views
 * there.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final int requestCode = 100;
    protected static final int PERMISSION_REQUEST_CODE = 101;

    private AlertDialog alertDialog;


    @Override
    public void onClick(View v) {
    }


    // Shows a rationale dialog first when the system asks for one, then requests the permission.
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // The system decides whether a rationale is due. If it is, the permission is only
        // requested after the user presses OK, and cancelling requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(L0(), permission)) {
            showDialog(X(AppResources.StringRes.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Uses the requestCode parameter, which shadows the field of the same
                            // name, so the caller's code is the one sent.
                            ActivityCompat.requestPermissions(L0(), new String[]{permission}, requestCode);
                        }
                    }, X(AppResources.StringRes.label_ok), null, X(AppResources.StringRes.label_cancel));

        } else {
            ActivityCompat.requestPermissions(L0(), new String[]{permission}, requestCode);
        }
    }


    protected abstract void setupViews();


    /**
     * Builds display options and a configuration, then passes the built configuration to the
     * instance returned by d_2.m().
     */
    public void initImageLoader(Context context) {
        e.c.a.c.c_2 options = new e.c.a.c.c_2.b()
                .a(new e.c.a.c.l.c_2(200))
                .c(true)
                .a(true)
                .a();
        
        e.c.a.c.e_2.b builder = new e.c.a.c.e_2.b(context);
        builder.h(3);
        builder.b();
        builder.a(e.c.a.c.j.g_2.LIFO);
        builder.a(options);

        e.c.a.c.d_2.m().a(builder.a());
    }


    protected View findViewById2(int id){
        return r1().findViewById(id);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super and before any subclass code that follows its own super.onViewCreated
        // call, so views looked up here are ready for that code.
        setupViews();
    }

    protected void showDialog(@Nullable String title, @Nullable String message,
                              @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveButton,
                              @Nullable DialogInterface.OnClickListener negativeListener, @NonNull String negativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(L0());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, positiveListener);
        builder.setNegativeButton(negativeButton, negativeListener);
        // Only the most recently shown dialog is kept.
        alertDialog = builder.show();
    }

    public abstract void onDismissed();
}
