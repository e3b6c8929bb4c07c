/*
 * Token input field holding Email items, adding a call that collapses the field only when it does
 * not have focus.
 */
package com.miraria.mailapp.module.maileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.miraria.mailapp.module.maileditor.model.Email;
import com.miraria.plugin.email_write_html.editor.BaseTokenField;

public class TokenTextField extends BaseTokenField<Email> {
    public TokenTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideIfUnfocused() {
        // Posting defers the focus check until work already queued on the UI thread has run, so a
        // pending focus change is seen before deciding.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isFocused()) {
                    collapse(false);
                }
            }
        });
    }
}
