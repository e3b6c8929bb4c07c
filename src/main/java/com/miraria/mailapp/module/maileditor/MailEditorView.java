/*
 * Inflates mail_editor_view and wires the to, cc and bcc rows the same way through setUpRecipient,
 * while the public setters fill tokens, subject, body, attachments and suggestions. Every user
 * action goes out through sendEvent under this view's id, so the view must be created with a
 * ReactContext. activeType links typing to suggestions: the recipient input edited last decides
 * which token row a tapped suggestion joins. getAllValues gathers the current state into one
 * topGetAllValues event.
 */
package com.miraria.mailapp.module.maileditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.miraria.mailapp.R;
import com.miraria.mailapp.module.maileditor.model.Email;
import com.miraria.mailapp.module.maileditor.model.EmailList;
import com.miraria.mailapp.module.maileditor.model.MailAttachmentList;
import com.miraria.mailapp.module.maileditor.model.MailItem;
import com.miraria.plugin.email_write_html.editor.BaseTokenField;

import java.io.File;
import java.util.List;

/**
 * The React Native mail editor (RCTMailEditorView): from / to / cc / bcc token rows, subject, an HTML body,
 * the previous and new attachment lists, the auto-complete list and a progress bar. What the user does goes
 * to JS as the events MailEditorViewManager exports.
 */
public class MailEditorView extends LinearLayout {
    /**
     * Token rows holding the chosen addresses. Each recipient row is paired in setUpRecipient with
     * the EditText where its addresses are typed.
     */
    private final TokenTextField fromTokens, toTokens, ccTokens, bccTokens;
    private final EditText toInput, ccInput, bccInput, titleInput;
    private final MyRichEditor editor;
    private final View fromRow, autoCompleteScroll, progress;
    private final LinearLayout autoCompleteList, previousList, newList;
    /**
     * Kept as set, so getAllValues can send them back. The views only display them.
     */
    private MailAttachmentList previousAttachments, newAttachments;
    private EmailList autoComplete;
    /**
     * True after a suggestion is chosen or after setHideAutoCompleted(true). The next suggestion
     * list clears it.
     */
    private boolean hideAutoCompleted;
    /** The recipient field typed into last: "to", "cc" or "bcc"; suggestions go there. */
    private String activeType = "to";

    public MailEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.mail_editor_view, this, true);
        fromRow = findViewById(R.id.mailEditorFromRow);
        fromTokens = findViewById(R.id.mailEditorFromTokens);
        toTokens = findViewById(R.id.mailEditorToTokens);
        ccTokens = findViewById(R.id.mailEditorCcTokens);
        bccTokens = findViewById(R.id.mailEditorBccTokens);
        toInput = findViewById(R.id.mailEditorToInput);
        ccInput = findViewById(R.id.mailEditorCcInput);
        bccInput = findViewById(R.id.mailEditorBccInput);
        titleInput = findViewById(R.id.mailEditorTitle);
        editor = findViewById(R.id.mailEditorBody);
        autoCompleteScroll = findViewById(R.id.mailEditorAutoCompleteScroll);
        autoCompleteList = findViewById(R.id.mailEditorAutoCompleteList);
        previousList = findViewById(R.id.mailEditorPreviousAttachments);
        newList = findViewById(R.id.mailEditorNewAttachments);
        progress = findViewById(R.id.mailEditorProgress);

        // Only the from row turns auto-collapse off. The recipient rows are instead expanded on
        // focus and whenever new data is set.
        fromTokens.setAutoCollapse(false);
        setUpRecipient(toTokens, toInput, R.id.mailEditorToSearch, "to");
        setUpRecipient(ccTokens, ccInput, R.id.mailEditorCcSearch, "cc");
        setUpRecipient(bccTokens, bccInput, R.id.mailEditorBccSearch, "bcc");
    }

    /**
     * Wires one recipient row: a token tap, focus changes on its input, typed text and its search
     * button each raise or drive their own behaviour, and each event is tagged with type.
     */
    private void setUpRecipient(final TokenTextField tokens, final EditText input, int searchId, final String type) {
        // Tapping a token removes it; the row keeps every token while its input has focus.
        tokens.setDelegate(new BaseTokenField.Delegate<Email>() {
            @Override
            public void onItemClick(BaseTokenField<Email> view, Email item) {
                // The index is taken before the removal, giving the token's position among the
                // row's tokens at the moment of the tap. An item not found there gives -1.
                List<Email> emails = view.getCloneObjects();
                int index = emails.indexOf(item);
                emails.remove(item);
                view.setItems(emails, false);
                WritableMap event = Arguments.createMap();
                event.putString("type", type);
                event.putInt("index", index);
                event.putString("mail", item.getMail());
                sendEvent("topContactDelete", event);
            }

            @Override
            public void onItemsChanged(View view, int oldCount, int newCount) {
            }

            @Override
            public boolean shouldDeferLayout(View view) {
                return input.isFocused();
            }

            @Override
            public void onExpandClick(View view) {
                // Tapping the expand control focuses the input, whose focus listener then expands
                // the tokens.
                input.requestFocus();
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    tokens.expandItems();
                } else {
                    tokens.hideIfUnfocused();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // activeType changes on every edit, including the clearing done by selectEmail, so
                // suggestions follow the field typed into last.
                activeType = type;
                WritableMap event = Arguments.createMap();
                event.putString("type", type);
                event.putString("text", editable.toString());
                // JS gets the whole input text each time. For example, typing "n" after "a" sends
                // "an", and an empty string arrives after a suggestion is chosen.
                sendEvent("topAutoTextChange", event);
            }
        });
        findViewById(searchId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button only tells JS which field it belongs to; no text is sent.
                WritableMap event = Arguments.createMap();
                event.putString("type", type);
                sendEvent("topSearchPress", event);
            }
        });
    }

    /**
     * Targets the JS component by this view's id, which React Native sets to its tag. The cast
     * fails if the view's context is not a ReactContext.
     */
    private void sendEvent(String name, WritableMap event) {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
    }

    /** Hides the soft keyboard of the activity; view is the focused one, if any. */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view, the window's decor view supplies the token, so the keyboard
        // still closes.
        View target = view != null ? view : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public void setFromDataSource(EmailList emails) {
        // The from row is filled but not expanded.
        fromTokens.setItems(emails, false);
    }

    public void setToDataSource(EmailList emails) {
        toTokens.setItems(emails, false);
        // expandItems after setItems shows every new token even when the input lacks focus.
        toTokens.expandItems();
    }

    public void setCCDataSource(EmailList emails) {
        ccTokens.setItems(emails, false);
        ccTokens.expandItems();
    }

    public void setBCCDataSource(EmailList emails) {
        bccTokens.setItems(emails, false);
        bccTokens.expandItems();
    }

    /** Suggestions for the field typed into last; a new list shows again what doCloseAutoComplete hid. */
    public void setAutoCompleteDataSource(EmailList emails) {
        // The list is kept for the visibility check, and the rows are rebuilt from scratch. A null
        // list therefore leaves an empty, hidden list.
        autoComplete = emails;
        hideAutoCompleted = false;
        autoCompleteList.removeAllViews();
        if (emails != null) {
            for (final Email email : emails) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.mail_editor_suggestion_item, autoCompleteList, false);
                TextView initial = row.findViewById(R.id.mailEditorSuggestionInitial);
                // Each row shows the address's initial on a background tinted with the contact's
                // colour. The cast requires that background to be a GradientDrawable.
                initial.setText(email.getAphabet());
                ((GradientDrawable) initial.getBackground()).setColor(email.getColor());
                ((TextView) row.findViewById(R.id.mailEditorSuggestionName)).setText(email.getName());
                ((TextView) row.findViewById(R.id.mailEditorSuggestionMail)).setText(email.getMail());
                // Each row captures its own Email, so a tap adds exactly that address.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectEmail(email);
                    }
                });
                autoCompleteList.addView(row);
            }
        }
        updateAutoCompleteVisibility();
    }

    private void selectEmail(Email email) {
        // Any activeType other than "cc" or "bcc" falls back to the to row and its input.
        TokenTextField tokens = "cc".equals(activeType) ? ccTokens : "bcc".equals(activeType) ? bccTokens : toTokens;
        EditText input = "cc".equals(activeType) ? ccInput : "bcc".equals(activeType) ? bccInput : toInput;
        List<Email> emails = tokens.getCloneObjects();
        // An address already in the row is not added twice. setItems still runs, and JS is still
        // told of the selection.
        if (!emails.contains(email)) {
            emails.add(email);
        }
        tokens.setItems(emails, false);
        setHideAutoCompleted(true);
        WritableMap event = Arguments.createMap();
        event.putString("type", activeType);
        event.putString("mail", email.getMail());
        event.putString("name", email.getName());
        sendEvent("topSelectEmail", event);
        // The input is cleared last, after the event, so the resulting text change reaches JS
        // after topSelectEmail and leaves activeType as it was.
        input.setText("");
    }

    /**
     * Only the flag changes; the rows stay, so showing them again needs no rebuild.
     */
    public void setHideAutoCompleted(boolean hide) {
        hideAutoCompleted = hide;
        updateAutoCompleteVisibility();
    }

    private void updateAutoCompleteVisibility() {
        // Suggestions show only when they are not hidden and the list has entries. For example, a
        // fresh empty list resets the flag yet stays GONE.
        boolean show = !hideAutoCompleted && autoComplete != null && !autoComplete.isEmpty();
        autoCompleteScroll.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMailTitle(String title) {
        titleInput.setText(title);
    }

    public void setHtmlSource(String html) {
        editor.setHtml(html);
    }

    public void setPreviousAttachment(MailAttachmentList attachments) {
        previousAttachments = attachments;
        showAttachments(previousList, attachments, "previous");
    }

    public void setNewAttachment(MailAttachmentList attachments) {
        newAttachments = attachments;
        showAttachments(newList, attachments, "new");
    }

    /** Entry 0 is the list's header; JS knows the others by their index in its own array (entry - 1). */
    private void showAttachments(LinearLayout list, MailAttachmentList attachments, final String type) {
        // The list is rebuilt on every set; null clears it and shows nothing.
        list.removeAllViews();
        if (attachments == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < attachments.size(); i++) {
            MailAttachmentList.MailAttachment attachment = attachments.get(i);
            if (attachment.isTypeHeader()) {
                TextView header = (TextView) inflater.inflate(R.layout.mail_editor_attachment_header, list, false);
                // The count assumes one header: a header plus three files has size 4 and shows 3.
                header.setText(getContext().getString(R.string.mail_editor_attachments, attachments.size() - 1));
                list.addView(header);
                continue;
            }
            View row = inflater.inflate(R.layout.mail_editor_attachment_item, list, false);
            ((TextView) row.findViewById(R.id.mailEditorAttachmentName)).setText(attachment.getName());
            ((TextView) row.findViewById(R.id.mailEditorAttachmentSize)).setText(attachment.getFilesize());
            ImageView thumb = row.findViewById(R.id.mailEditorAttachmentThumb);
            if (attachment.isPhoto()) {
                // A local file path, when present, is loaded instead of the remote thumbnail URL.
                // Glide shows the placeholder until the image arrives.
                Object source = TextUtils.isEmpty(attachment.getFilePath()) ? attachment.getFullThumbnailUrl() : new File(attachment.getFilePath());
                Glide.with(thumb).load(source).placeholder(R.drawable.compose_ic_file).into(thumb);
            }
            // One event map serves both listeners of the row, so preview and delete carry the same
            // type, index and name and differ only in event name.
            final WritableMap event = Arguments.createMap();
            event.putString("type", type);
            event.putInt("index", i - 1);
            event.putString("name", attachment.getName());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEvent("topAttachmentPreview", event);
                }
            });
            row.findViewById(R.id.mailEditorAttachmentDelete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEvent("topAttachmentDelete", event);
                }
            });
            list.addView(row);
        }
    }

    public void setDefaultFocus(String defaultFocus) {
        // An unknown or null value moves no focus. "editor" focuses the HTML body through the
        // editor's own method.
        if ("to".equals(defaultFocus)) {
            toInput.requestFocus();
        } else if ("cc".equals(defaultFocus)) {
            ccInput.requestFocus();
        } else if ("bcc".equals(defaultFocus)) {
            bccInput.requestFocus();
        } else if ("title".equals(defaultFocus)) {
            titleInput.requestFocus();
        } else if ("editor".equals(defaultFocus)) {
            editor.focusEditor();
        }
    }

    public void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowFromEditor(boolean show) {
        // GONE rather than INVISIBLE, so a hidden from row frees its space.
        fromRow.setVisibility(show ? VISIBLE : GONE);
    }

    /** Sends topGetAllValues with what a MailItem holds. */
    public void getAllValues() {
        // The MailItem gathers the current token rows, subject, HTML and stored attachment lists
        // before each part is copied into the event.
        MailItem item = new MailItem();
        item.setFrom(emailList(fromTokens));
        item.setTo(emailList(toTokens));
        item.setCc(emailList(ccTokens));
        item.setBcc(emailList(bccTokens));
        item.setTitle(titleInput.getText().toString());
        item.setHtmlContent(editor.getHtml());
        item.setPrevAttachments(previousAttachments);
        item.setNewAttachments(newAttachments);

        WritableMap event = Arguments.createMap();
        event.putArray("from", emails(item.getFrom()));
        event.putArray("to", emails(item.getTo()));
        event.putArray("cc", emails(item.getCc()));
        event.putArray("bcc", emails(item.getBcc()));
        event.putString("title", item.getTitle());
        event.putString("htmlContent", item.getHtmlContent());
        event.putArray("prevAttachments", attachments(item.getPrevAttachments()));
        event.putArray("newAttachments", attachments(item.getNewAttachments()));
        sendEvent("topGetAllValues", event);
    }

    /**
     * Copies the row's objects into a new EmailList, the type MailItem takes.
     */
    private static EmailList emailList(TokenTextField tokens) {
        EmailList list = new EmailList();
        list.addAll(tokens.getObjects());
        return list;
    }

    private static WritableArray emails(EmailList list) {
        WritableArray array = Arguments.createArray();
        for (Email email : list) {
            WritableMap map = Arguments.createMap();
            map.putString("name", email.getName());
            map.putString("mail", email.getMail());
            // The key follows the getter's spelling.
            map.putString("aphabet", email.getAphabet());
            map.putString("full", email.getFull());
            array.pushMap(map);
        }
        return array;
    }

    private static WritableArray attachments(MailAttachmentList list) {
        WritableArray array = Arguments.createArray();
        // A list that was never set gives an empty array, not null.
        if (list != null) {
            for (MailAttachmentList.MailAttachment attachment : list) {
                // Header entries are for display only and are left out. With the header at entry
                // 0, the indexes in this array match the file indexes sent in preview and delete
                // events.
                if (attachment.isTypeHeader()) {
                    continue;
                }
                WritableMap map = Arguments.createMap();
                map.putString("name", attachment.getName());
                map.putString("filesize", attachment.getFilesize());
                map.putString("link", attachment.getLink());
                map.putString("ii", attachment.getIi());
                // The MIME type goes under "type" and the local path under "uri", the same keys
                // localFiles uses for new attachments.
                map.putString("type", attachment.getMimetype());
                map.putString("uri", attachment.getFilePath());
                map.putString("fullThumbnailUrl", attachment.getFullThumbnailUrl());
                array.pushMap(map);
            }
        }
        return array;
    }
}
