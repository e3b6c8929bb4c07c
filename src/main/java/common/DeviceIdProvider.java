package common;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent with the login: the Android id.
 */
public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
