/*
 * Hosts an email compose screen as a platform view: it builds a recipients view, a web editor and
 * an attachment panel inside one absolute layout, and talks to the other side over a method
 * channel named after the view id. Incoming calls in onMethodCall read or update those views, and
 * the views call back into the package-private request methods to send events out. getView creates
 * the views lazily, so any method that touches them assumes getView has already run. Translations
 * live in a static map that every instance shares and that a language update replaces.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ComposePresenter implements PlatformView, MethodChannelHost.MethodCallHandler {

    /**
     * The map is static, so the most recent constructor or setUpdateLanguage call sets it for all
     * instances and for translate.
     */
    private static Map<String, String> languageMap;
    private final Context context;
    private final HashMap<String, Object> formData;
    private final String baseDomain;
    private final String cookieString;
    private final MethodChannelHost channel;
    private ViewGroup container;
    private WebEditor editor;
    private MailComposeView recipients;
    private AttachmentPanel attachments;

    public ComposePresenter(Context context, BinaryMessenger binaryMessenger, int id, HashMap<String, Object> params) {
        this.context    = context;
        this.formData   = params;
        this.baseDomain = (String) params.get("baseDomain");

        // params is expected to hold a cookies list of maps with name and value; if that entry is
        // missing, cookies is null and the loop below throws.
        List<?> cookies = (List<?>) params.get("cookies");
        languageMap = (Map<String, String>) params.get("languageMap");

        // The id makes each view's channel name unique; for example, id 3 gives a name ending in
        // emailwrite_3.
        String name = String.format(Locale.ENGLISH, "com.miraria.plugin.emailwritehtml/emailwrite_%d", id);
        channel = new MethodChannelHost(binaryMessenger, name);

        channel.setMethodCallHandler(this);

        // Each cookie is written with a leading semicolon and a fixed cook=kie pair is added at
        // the end, so cookies [{name: a, value: 1}] give ;a=1;cook=kie.
        StringBuilder buffer = new StringBuilder("");
        for (Object next : cookies) {
            Map<?, ?> map = (Map<?, ?>) next;
            buffer.append(";").append(map.get("name")).append("=").append(map.get("value"));
        }
        cookieString = buffer.append(";").append("cook").append("=").append("kie").toString();
    }

    private View createViews() {
        // The views are built once, and later calls return the same container. The panel and the
        // recipients view are created before the editor because the editor's constructor takes
        // them, and each one is initialized only after the editor exists.
        if (container == null) {
            container = new AbsoluteLayout(context);

            attachments = new AttachmentPanel(context);
            recipients = new MailComposeView(context);
            editor = new WebEditor(context, baseDomain, container, recipients, attachments);

            recipients.initialize(this, editor, container);
            attachments.initialize(this, editor, container, cookieString, baseDomain);

            // Children are added in this order, so later views draw above earlier ones in the
            // absolute layout.
            container.addView(editor);
            container.addView(recipients);
            container.addView(attachments);
        }
        return container;
    }

    @Override
    @Nullable
    public View getView() {
        return createViews();
    }

    @Override
    public void onAttach() {
        ViewCallbackHelper.onAttach(this);
    }

    @Override
    public void onViewAttached(View view) {
        ViewCallbackHelper.onViewAttached(this, view);
    }

    @Override
    public void onDetach() {
        ViewCallbackHelper.onDetach(this);
    }

    @Override
    public void onSuspend() {
        ViewCallbackHelper.onSuspend(this);
    }

    /**
     * Assumes getView has already built the views; before that, these fields are null.
     */
    @Override
    public void dispose() {
        attachments.release();
        recipients.release();
        editor.release();
    }

    /**
     * Looks the text up in languageMap and falls back to the key itself when the map is absent,
     * the key is missing or the entry is empty, so with no map loaded translate("Send") returns
     * "Send".
     */
    public static String translate(String s) {
        if (languageMap != null) {
            String txt = languageMap.get(s);
            if (txt != null && !txt.isEmpty()) return txt;
        }
        return s;
    }

    /**
     * Hides the soft keyboard from the windows of all three views, because focus may sit in any
     * one of them.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(recipients.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(attachments.getWindowToken(), 0);
        }
    }

    /**
     * Each outgoing request sends a map whose channelID repeats the method name, together with the
     * call's own arguments; no reply is awaited.
     */
    void requestContactSuggestion(String keyword) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "requestContactSuggestionWithKeyword");
        arguments.put("keyword", keyword);
        channel.invokeMethod("requestContactSuggestionWithKeyword", arguments);
    }

    void requestOnTapFrom(String from) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "requestOnTapFrom");
        arguments.put("from", from);
        channel.invokeMethod("requestOnTapFrom", arguments);
    }

    void requestRemoveAttachment(String primary) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "removeAttachmentFile");
        arguments.put("primaryKey", primary);
        channel.invokeMethod("removeAttachmentFile", arguments);
    }

    void requestToggleAutoCompletedOn() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "requestToggleAutoCompletedOn");
        channel.invokeMethod("requestToggleAutoCompletedOn", arguments);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannelHost.MethodResult result) {
        Log.d("EmailWrite", "onMethodCall - Method: " + methodCall.method);
        Log.d("EmailWrite", "onMethodCall - Arguments: " + methodCall.arguments);

        // Each branch answers result here except the form-value branch, which hands result to the
        // editor to complete.
        switch (methodCall.method) {
            case "getAllEmailWriteFormValue": {
                hideKeyboard();

                Map<String, Object> response = new HashMap<>();
                response.put("from", recipients.getMailFrom());

                // An empty recipient list is sent as an empty string rather than a JSON array, so
                // the receiver must handle both shapes.
                if (recipients.getMailTo().size() > 0) {
                    response.put("to", new Gson().toJson(recipients.getMailTo()));
                } else {
                    response.put("to", "");
                }

                if (recipients.getMailCC().size() > 0) {
                    response.put("cc", new Gson().toJson(recipients.getMailCC()));
                } else {
                    response.put("cc", "");
                }

                if (recipients.getMailBCC().size() > 0) {
                    response.put("bcc", new Gson().toJson(recipients.getMailBCC()));
                } else {
                    response.put("bcc", "");
                }

                response.put("subject", recipients.getMailSubject());
                editor.submitFormValue(response, result);
                break;
            }
            case "setOnTouchOrgMenu":
            case "onTouchAttachmentMenu":
                hideKeyboard();
                result.success(true);
                break;
            case "sendAttachmentFileNewSrc": {
                ArrayList<?> files = (ArrayList<?>) methodCall.argument("files");
                // A missing or non-boolean isReloadAllView counts as false.
                boolean isReload = Boolean.TRUE.equals(methodCall.argument("isReloadAllView"));
                attachments.updateFiles(files, isReload);
                result.success(true);
                break;
            }
            case "toggleAutoCompletedOff":
                recipients.commitRecipient();
                result.success(true);
                break;
            case "setNewFromAddress": {
                // The from argument must be present, because a missing value makes toString throw.
                String from = methodCall.argument("from").toString();
                recipients.setNewMailFrom(from);
                result.success(true);
                break;
            }
            case "setNewEmailSelected":
                recipients.setNewMailSelected((Map<?, ?>) methodCall.arguments());
                result.success(true);
                break;
            case "setContactSuggestion":
                String keyword = (String)methodCall.argument("keyword");
                List<?> suggestions = (List<?>)methodCall.argument("suggestions");
                recipients.setSearchResults(keyword, suggestions);
                result.success(true);
                break;
            case "setInitContentEmailWrite": {
                String type = (String)methodCall.argument("type");
                Map<?, ?> detail = (Map<?, ?>)methodCall.argument("detail");
                recipients.setMailData(type, detail);
                editor.setInitContent(type, detail);
                // Only forwarded mail brings its files over from detail.
                if ("forward".equals(type)) {
                    List<?> files = (List<?>)detail.get("files");
                    attachments.addFiles(files);
                }
                result.success(true);
                break;
            }
            case "setUpdateLanguage":
                // Replaces the shared map, and applyLabels then refreshes the text in the
                // recipients view.
                languageMap = (Map<String, String>)methodCall.argument("languageMap");
                recipients.applyLabels();
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
