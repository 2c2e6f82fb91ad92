// Stand-in for AndroidX Activity (androidx.activity.result.contract.ActivityResultContracts): the
// permission request, which answers whether the permission is granted.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class ActivityResultContracts {
    public static class RequestPermission extends ActivityResultContract<String, Boolean> {
        @Override
        public Boolean getResult(Context context, String permission) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
