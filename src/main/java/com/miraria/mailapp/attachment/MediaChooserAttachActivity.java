/*
 * Extends the library media chooser activity so that the base context it receives is wrapped by
 * appComponent.wrapLocale first; onCreate only defers to the library.
 */
package com.miraria.mailapp.attachment;

import android.content.Context;
import android.os.Bundle;

import com.miraria.mailapp.MainApplication;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;

public class MediaChooserAttachActivity extends MediaChooserActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MainApplication.appComponent.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
