/*
 * Extends the library painting activity only to pass its base context through
 * appComponent.wrapLocale before it is attached; onCreate adds nothing.
 */
package com.miraria.mailapp.attachment;

import android.content.Context;
import android.os.Bundle;

import com.miraria.mailapp.MainApplication;
import com.garteno.android.painting.ActivityPainter;

public class AcivityNotePaint extends ActivityPainter {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MainApplication.appComponent.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
