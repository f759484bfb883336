package e.d.b;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (not served), under its obfuscated name. c(String...) is request():
 * it emits whether every permission is granted now, and asks the system for those that are not;
 * the system's answer reaches the activity, not this stream.
 */
public class b {

    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> c(String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, 0);
                    return false;
                }
            }
            return true;
        });
    }
}
