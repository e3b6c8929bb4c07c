/*
 * Inherits every R.layout id so callers can write LayoutIds.x, and adds camel-case aliases for the
 * layouts the compose and explorer views inflate under other names.
 */
package app.core;

import com.miraria.mailapp.R;

/** The app's R.layout under the name the explorer and compose code use. */
public class LayoutIds extends R.layout {
    public static final int composeHeader = R.layout.compose_header;
    public static final int tokenField = R.layout.token_field;
    public static final int tokenItem = R.layout.token_item;
    public static final int recipientItem = R.layout.recipient_item;
    public static final int emptyItem = R.layout.empty_item;
    /**
     * AttachmentPanel inflates this alias and attachmentItem.
     */
    public static final int attachmentPanel = R.layout.compose_attachment_panel;
    public static final int attachmentItem = R.layout.compose_attachment_item;
    public static final int activityCloudDiskExplorer = R.layout.activity_cloud_disk_explorer;
}
