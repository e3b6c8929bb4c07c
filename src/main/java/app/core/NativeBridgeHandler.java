/*
 * Dispatches method-channel calls by name to native helpers. Two calls pass their "input" argument
 * to AES routines and return the result, two update or clear cookies through CookieHelper, and two
 * open system settings screens. The application context from the constructor serves the cookie and
 * package-name work, while the settings screens need an Activity supplied later through
 * setActivity. Every known call answers success, even when no Activity is set and nothing opens;
 * unknown names answer notImplemented.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.miraria.encryptutils.aes.AES;

import java.util.List;

public class NativeBridgeHandler implements MethodChannelHost.MethodCallHandler {
  private Context context;
  /**
   * Null until setActivity is called; the settings cases test it and skip opening the screen while
   * it is null.
   */
  private Activity activity;

  public NativeBridgeHandler (Context context){
    this.context = context;
  }
  public void setActivity(Activity activity){
    this.activity = activity;
  }
  @Override public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannelHost.MethodResult result) {
    switch (call.method){
      case "secureEncrypt":
        // The value AES.b returns for the "input" argument is sent back unchanged as the call's
        // result.
        result.success(AES.b(call.argument("input")));
        break;
      case "secureDecrypt":
        result.success(AES.a(call.argument("input")));
        break;
      case "setCookies":
        List<String> cookies = call.argument("cookies");
        CookieHelper.setCookies(this.context, cookies);
        result.success(true);
        break;
      case "clearCookies":
        CookieHelper.clearCookies(this.context);
        result.success(true);
        break;
      case "openAppSetting":
        if(this.activity != null){
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          // Targets this app's own details page through a "package:" URI built from the context's
          // package name.
          intent.setData(Uri.parse("package:"+ this.context.getPackageName()));
          // NEW_TASK starts the screen in its own task; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
          // it out of the back stack and the recents list.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          this.activity.startActivity(intent);
        }
        result.success(true);
        break;
      case "openSystemSetting":
        if(this.activity != null){
          // Opens the system security settings screen by its action string, with no data or extra
          // flags.
          Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
          this.activity.startActivity(intent);
        }
        result.success(true);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  public void onDetach() {

  }
}
