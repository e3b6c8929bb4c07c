package common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: storage permission check and request, and short messages.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in onRequestPermissionsResult with this request code.
     */
    public void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{STORAGE_PERMISSION}, requestCode);
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
