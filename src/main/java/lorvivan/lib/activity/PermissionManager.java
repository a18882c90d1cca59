package lorvivan.lib.activity;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base activity layer for runtime permission requests with a callback
 */
public class PermissionManager extends AppCompatActivity {

    public interface PermissionCallBack {
        /**
         * Every requested permission is granted
         */
        void onGranted();

        /**
         * At least one requested permission is refused
         */
        void onDenied();

        /**
         * The request was interrupted before the user answered
         */
        void onDismissed();
    }

    private static final int PERMISSION_REQUEST = 2034;
    private PermissionCallBack permissionCallBack;

    /**
     * Ask for the permissions that are not granted yet; when all are granted already the callback
     * is called at once
     */
    public final void requestPermission(String[] permissions, PermissionCallBack callBack) {
        if (isGranted(permissions)) {
            callBack.onGranted();
            return;
        }
        permissionCallBack = callBack;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallBack == null)
            return;
        PermissionCallBack callBack = permissionCallBack;
        permissionCallBack = null;
        // Empty results mean the request was cancelled.
        if (grantResults.length == 0) {
            callBack.onDismissed();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callBack.onDenied();
                return;
            }
        }
        callBack.onGranted();
    }
}
