/*
 * Hosts a RecorderFragment, created on first launch from the "data" string extra as its
 * destination folder and kept under the tag "tag". The toolbar's Up button notifies that fragment
 * through onHomePressed before going back. A permission result is accepted only for request code 1
 * with exactly two grants; anything else shows a toast and closes the activity.
 */
package com.bririto;

import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

public class RecorderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recorder_activity);

        Toolbar recorderToolbar = findViewById(R.id.recorder_toolbar);
        setSupportActionBar(recorderToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, which a new replace would discard.
        if (savedInstanceState == null) {
            String destinationFolderPath = getIntent().getStringExtra("data");
            RecorderFragment recorderFragment = RecorderFragment.newInstance(destinationFolderPath);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, recorderFragment, "tag").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Null if no fragment is attached under that tag, in which case back navigation still
            // happens.
            RecorderFragment recorderFragment = (RecorderFragment) getSupportFragmentManager().findFragmentByTag("tag");
            if (recorderFragment != null) {
                recorderFragment.onHomePressed();
            }
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1
                && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            // permission was granted, yay!
            Toast.makeText(this, R.string.alert_get_permission_granted, Toast.LENGTH_SHORT).show();

        } else {
            // Reached on a denial, a cancelled request, or any request code other than 1.
            Toast.makeText(this, R.string.alert_permission_not_granted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
