/*
 * Extends the library multi-file chooser only to route its base context through
 * appComponent.wrapLocale at attach time; onCreate simply calls the superclass.
 */
package com.miraria.mailapp.attachment;

import android.content.Context;
import android.os.Bundle;

import com.miraria.mailapp.MainApplication;
import com.garteno.multipleselection.MultiFilesChooserActivity;

public class MultiFilesChooserLangActivity extends MultiFilesChooserActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MainApplication.appComponent.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
