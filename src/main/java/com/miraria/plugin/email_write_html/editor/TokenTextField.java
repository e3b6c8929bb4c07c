/*
 * A token field of Email items. checkFocusLater posts a check to the UI thread's queue and, if the
 * field is not focused when the check runs, collapses it to two rows and notifies the delegate.
 */
package com.miraria.plugin.email_write_html.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.miraria.plugin.email_write_html.editor.model.Email;

public class TokenTextField extends BaseTokenField<Email> {

    public TokenTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkFocusLater() {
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
