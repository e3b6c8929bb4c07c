/*
 * Creates MailEditorView instances for React Native and carries props, commands and events between
 * JS and the view. Each array prop is turned into an EmailList or a MailAttachmentList, one entry
 * per JS map, and the view receives null when the array is null or empty. String and boolean props
 * pass straight to the matching view setter. Commands arrive as the ids from getCommandsMap and
 * are dispatched by receiveCommand. getExportedCustomBubblingEventTypeConstants ties the native
 * event names to the JS callback props.
 */
package com.miraria.mailapp.module.maileditor;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.miraria.mailapp.module.maileditor.model.Email;
import com.miraria.mailapp.module.maileditor.model.EmailList;
import com.miraria.mailapp.module.maileditor.model.MailAttachmentList;

import java.util.Map;

import shared.AppLogger;

/**
 * React Native view manager that exposes MailEditorView to JS under REACT_CLASS and converts JS
 * props into the view's data sources.
 */
public class MailEditorViewManager extends ViewGroupManager<MailEditorView> {

    /**
     * React Native looks up this native component by the returned name, so it has to equal the
     * name the JS side registers.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Return a MailEditorView which will later be managed by the
     * ViewGroupManager when it is created.
     */
    @Override
    protected MailEditorView createViewInstance(ThemedReactContext reactContext) {
        return new MailEditorView(reactContext);
    }

    /**
     * Map the command names to their ids
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends these command names, and React Native turns them into the ids that
        // receiveCommand switches on.
        return MapBuilder.of(
            "doGetAllValues", COMMAND_GET_ALL_VALUES,
            "doCloseAutoComplete", COMMAND_CLOSE_AUTO_COMPLETE
        );
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps each native event name to the JS callback prop that receives it. Events sent by
        // MailEditorView must use these exact names, or JS never sees them.
        return MapBuilder.<String, Object>builder()
            .put("topSearchPress", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSearchPress")))
            .put("topGetAllValues", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onGetAllValues")))
            .put("topAttachmentDelete", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAttachmentDelete")))
            .put("topAttachmentPreview", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAttachmentPreview")))
            .put("topContactDelete", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onContactDelete")))
            .put("topAutoTextChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAutoTextChange")))
            .put("topSelectEmail", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSelectEmail")))
            .build();
    }

    /**
     * Handle the commands called from JS
     */
    @Override
    public void receiveCommand(
            MailEditorView view,
            int commandType,
            ReadableArray args) {
        // A null view or a null args array drops the command silently. Neither command reads args,
        // yet args must still be non-null.
        if(view == null || args == null) {
            return;
        }

        switch (commandType) {
            case COMMAND_CLOSE_AUTO_COMPLETE:
                // Closing is done by setting the view's hide flag, not by calling it directly.
                view.setHideAutoCompleted(true);
                break;
            case COMMAND_GET_ALL_VALUES:
                view.getAllValues();
                break;
            default: {
                // An id missing from getCommandsMap throws; for example, id 3 produces
                // "Unsupported command 3 received by MailEditorViewManager."
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandType,
                        getClass().getSimpleName()));
            }
        }
    }

    /**
     * With defaultBoolean false, removing the prop on the JS side calls this setter with false and
     * hides the progress.
     */
    @ReactProp(name = "showProgress", defaultBoolean = false)
    public void showProgress(MailEditorView view, boolean isProgress) {
        view.setProgressVisible(isProgress);
    }

    @ReactProp(name = "showFromEditor", defaultBoolean = false)
    public void setShowFromEditor(MailEditorView view, boolean isShow) {
        view.setShowFromEditor(isShow);
    }

    @ReactProp(name = "fromSrc")
    public void setFromSrc(MailEditorView view, ReadableArray valueList) {
        // Each JS map becomes one Email, in array order. For null or [] the view gets null, not an
        // empty EmailList.
        EmailList emailList = null;
        if(valueList != null && valueList.size() > 0){
            emailList = new EmailList();
            for(int i=0; i<valueList.size(); i++) {
                Email email = new Email(valueList.getMap(i));
                emailList.add(email);
            }
        }
        view.setFromDataSource(emailList);
    }

    @ReactProp(name = "toSrc")
    public void setToSrc(MailEditorView view, ReadableArray valueList) {
        EmailList emailList = null;
        if(valueList != null && valueList.size() > 0){
            // Logs the whole incoming array under the tag "DKM" before converting it.
            AppLogger.log("DKM", valueList.toString());
            emailList = new EmailList();
            for(int i=0; i<valueList.size(); i++) {
                Email email = new Email(valueList.getMap(i));
                emailList.add(email);
            }
        }
        view.setToDataSource(emailList);
    }

    @ReactProp(name = "ccSrc")
    public void setCCSrc(MailEditorView view, ReadableArray valueList) {
        EmailList emailList = null;
        if(valueList != null && valueList.size() > 0){
            emailList = new EmailList();
            for(int i=0; i<valueList.size(); i++) {
                Email email = new Email(valueList.getMap(i));
                emailList.add(email);
            }
        }
        view.setCCDataSource(emailList);
    }

    @ReactProp(name = "bccSrc")
    public void setBCCSrc(MailEditorView view, ReadableArray valueList) {
        EmailList emailList = null;
        if(valueList != null && valueList.size() > 0){
            emailList = new EmailList();
            for(int i=0; i<valueList.size(); i++) {
                Email email = new Email(valueList.getMap(i));
                emailList.add(email);
            }
        }
        view.setBCCDataSource(emailList);
    }

    @ReactProp(name = "mailTitle")
    public void setMailTitle(MailEditorView view, String mailTitle) {
        // The string is passed through unchanged, and it is null when JS removes the prop.
        view.setMailTitle(mailTitle);
    }

    @ReactProp(name = "editorSrc")
    public void setEditorSrc(MailEditorView view, String htmlSrc) {
        view.setHtmlSource(htmlSrc);
    }

    @ReactProp(name = "autoCompleteSrc")
    public void setAutoCompleteSrc(MailEditorView view, ReadableArray valueList) {
        EmailList emailList = null;
        if(valueList != null && valueList.size() > 0){
            AppLogger.log("DKM", valueList.toString());
            emailList = new EmailList();
            for(int i=0; i<valueList.size(); i++) {
                Email email = new Email(valueList.getMap(i));
                emailList.add(email);
            }
        }
        view.setAutoCompleteDataSource(emailList);
    }

    @ReactProp(name = "attachmentPreviousSrc")
    public void setAttachmentPrevious(MailEditorView view, ReadableArray valueList) {
        MailAttachmentList attachmentList = null;
        if(valueList != null && valueList.size() > 0) {
            attachmentList = new MailAttachmentList();
            // A MailAttachment built with the no-argument constructor is placed first, ahead of
            // the JS entries. A two-entry array therefore gives the view three items, while a null
            // or empty array gives null with no leading item.
            attachmentList.add(new MailAttachmentList.MailAttachment());
            for(int i=0; i<valueList.size(); i++) {
                MailAttachmentList.MailAttachment attachment = new MailAttachmentList.MailAttachment(valueList.getMap(i));
                attachmentList.add(attachment);
            }
        }
        view.setPreviousAttachment(attachmentList);
    }

    @ReactProp(name = "attachmentNewSrc")
    public void setAttachmentNew(MailEditorView view, ReadableArray valueList) {
        MailAttachmentList attachmentList = null;
        if(valueList != null && valueList.size() > 0) {
            attachmentList = new MailAttachmentList();
            // This method adds the same leading default attachment as setAttachmentPrevious, so
            // index 0 is never a JS entry.
            attachmentList.add(new MailAttachmentList.MailAttachment());
            for(int i=0; i<valueList.size(); i++) {
                MailAttachmentList.MailAttachment attachment = new MailAttachmentList.MailAttachment(valueList.getMap(i));
                attachmentList.add(attachment);
            }
        }
        view.setNewAttachment(attachmentList);
    }

    @ReactProp(name = "defaultFocus")
    public void setDefaultFocus(MailEditorView view, String defaultFocus) {
        view.setDefaultFocus(defaultFocus);
    }

    /**
     * Returned by getName; JS has to use this exact string to render the view.
     */
    public static final String REACT_CLASS = "RCTMailEditorView";
    // Command ids; any number unique to this view.
    protected static final int COMMAND_GET_ALL_VALUES = 1;
    /**
     * JS looks these ids up through getCommandsMap, so changing a value needs no change on the JS
     * side.
     */
    protected static final int COMMAND_CLOSE_AUTO_COMPLETE = 2;
}
