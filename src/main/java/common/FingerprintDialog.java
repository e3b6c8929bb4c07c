package common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miraria.mailapp.BiometricManager;

/**
 * The fingerprint dialog: a sensor hint that turns into an error on a wrong finger, and Cancel.
 * The lock screen's {@link Controller} also offers the password (PIN) and the device's screen lock.
 */
public class FingerprintDialog extends Dialog {

    /** The lock screen's choices. */
    public interface Callback {
        void onCancel();

        void onPinEntered(String pin);

        /**
         * unlocked: the user chose the device's screen lock; disabled: the user chose the password,
         * so no fingerprint is wanted. Both false: back to the fingerprint.
         */
        void onStateChanged(boolean unlocked, boolean disabled);
    }

    public interface FingerprintDialogListener {
        void onCancel();
    }

    protected final TextView status;
    protected final EditText pin;
    protected final Button cancel;
    protected final Button screenLock;
    protected final Button usePin;
    protected final Button ok;

    FingerprintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingerprint_dialog);
        status = findViewById(R.id.fingerprint_status);
        pin = findViewById(R.id.fingerprint_pin);
        cancel = findViewById(R.id.fingerprint_cancel);
        screenLock = findViewById(R.id.fingerprint_screen_lock);
        usePin = findViewById(R.id.fingerprint_use_pin);
        ok = findViewById(R.id.fingerprint_ok);
    }

    /** A finger was not recognised. */
    public void showError() {
        status.setText(R.string.biometric_not_recognized);
        status.setTextColor(Color.RED);
    }

    /**
     * The lock screen's dialog; it cannot be dismissed by Back.
     */
    public static class Controller extends FingerprintDialog {

        private boolean pinMode;

        public Controller(Context context, final Callback callback) {
            super(context);
            setCancelable(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onCancel();
                }
            });
            screenLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onStateChanged(true, false);
                }
            });
            usePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pinMode = !pinMode;
                    pin.setVisibility(pinMode ? View.VISIBLE : View.GONE);
                    ok.setVisibility(pinMode ? View.VISIBLE : View.GONE);
                    status.setVisibility(pinMode ? View.GONE : View.VISIBLE);
                    usePin.setText(pinMode ? R.string.fingerprint_dialog_use_fingerprint : R.string.fingerprint_dialog_use_pin);
                    callback.onStateChanged(false, pinMode);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPinEntered(pin.getText().toString());
                }
            });
        }
    }

    /**
     * The dialog shown while registering or signing in with a fingerprint; Cancel stops the scan.
     */
    public static class FingerprintDialogBuilder extends FingerprintDialog {

        public FingerprintDialogBuilder(final Context context, final FingerprintDialogListener listener) {
            super(context);
            screenLock.setVisibility(View.GONE);
            usePin.setVisibility(View.GONE);
            setCancelable(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    BiometricManager.getInstance(context).setFingerprintEnabled(false);
                    listener.onCancel();
                }
            });
        }
    }
}
