package galrato.com.eraser.custom.collage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * A short toast for the collage screens, shown on the activity's UI thread since photo loads may
 * report from elsewhere.
 */
public final class CollageToast {

    private CollageToast() {
    }

    public static void show(final Context context, Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
