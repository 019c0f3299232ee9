/*
 * Stand-in for RxPermissions (not served), under the name its caller uses. b(...) is
 * requestEach: one Permission a permission, read from the app's real permission state.
 */
package g.w.a;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class j_2 {
    private final FragmentActivity activity;

    public j_2(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> b(String... permissions) {
        List<Permission> results = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            results.add(new Permission(name, granted, !granted && activity.shouldShowRequestPermissionRationale(name)));
        }
        return Observable.fromIterable(results);
    }
}
