/*
 * Extends the library cloud-disk file explorer only so that its base context goes through
 * appComponent.wrapLocale before attachment; onCreate only calls super.
 */
package com.miraria.mailapp.attachment;

import android.content.Context;
import android.os.Bundle;

import com.miraria.mailapp.MainApplication;
import com.garteno.android.clouddiskexplorer.CloudDiskFileExplorer;

public class CloudDiskLangActivity extends CloudDiskFileExplorer {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MainApplication.appComponent.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
