/*
 * A mail's attachments, kept as a synchronized Vector of MailAttachment entries. Each entry is
 * either an empty header row or a data row parsed from a React Native map. The map constructor
 * accepts two spellings for size and name, and isPhoto combines the photo flag with whether any
 * image location is set.
 */
package com.miraria.mailapp.module.maileditor.model;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.garteno.android.painting.LogUtil;

import java.util.Vector;

public class MailAttachmentList extends Vector<MailAttachmentList.MailAttachment> {

    /**
     * A no-arg instance leaves every data field null and marks itself a header. A map-built
     * instance fills only the fields whose keys are present.
     */
    public static class MailAttachment {
        private String count;
        private String preview2;
        private String preview;
        private String link;
        private String charset;
        private String filesize;
        private String name;
        private String ii;

        private boolean photo;
        private boolean typeHeader;

        private String filePath, fullThumbnailUrl, mimetype;

        public MailAttachment() {
            typeHeader = true;
        }

        public MailAttachment(ReadableMap mailParams) {
            // Logs the whole incoming map under the DKM tag before any field is read.
            LogUtil.log("DKM", mailParams.toString());
            typeHeader = false;
            if (mailParams.hasKey("count")) {
                count = mailParams.getString("count");
            }
            if (mailParams.hasKey("preview2")) {
                preview2 = mailParams.getString("preview2");
            }
            if (mailParams.hasKey("preview")) {
                preview = mailParams.getString("preview");
            }
            if (mailParams.hasKey("link")) {
                link = mailParams.getString("link");
            }
            if (mailParams.hasKey("charset")) {
                charset = mailParams.getString("charset");
            }
            if (mailParams.hasKey("filesize")) {
                filesize = mailParams.getString("filesize");
            }
            if (mailParams.hasKey("name")) {
                name = mailParams.getString("name");
            }
            if (mailParams.hasKey("ii")) {
                ii = mailParams.getString("ii");
            }
            if (mailParams.hasKey("isPhoto")) {
                // Only the exact string "1" sets the flag, and a missing key leaves it false.
                photo = mailParams.getString("isPhoto").equals("1");
            }

            // These keys are read after filesize and name, so when a map carries both spellings
            // the camel-case values overwrite the earlier ones.
            if (mailParams.hasKey("fileSize")) {
                filesize = mailParams.getString("fileSize");
            }
            if (mailParams.hasKey("fileName")) {
                name = mailParams.getString("fileName");
            }
            if (mailParams.hasKey("type")) {
                mimetype = mailParams.getString("type");
            }

            // The uri becomes filePath, one of the two locations isPhoto checks.
            if (mailParams.hasKey("uri")) {
                filePath = mailParams.getString("uri");
            }
            if (mailParams.hasKey("fullThumbnailUrl")) {
                fullThumbnailUrl = mailParams.getString("fullThumbnailUrl");
            }
        }

        /**
         * True only when the flag is set and either the thumbnail URL or the file path is
         * non-empty. For example, isPhoto "1" with both locations null gives false.
         */
        public boolean isPhoto() {
            return photo && (!TextUtils.isEmpty(getFullThumbnailUrl()) || !TextUtils.isEmpty(getFilePath()));
        }

        /**
         * Set only by the constructors: true for the no-arg one and false for the map one.
         */
        public boolean isTypeHeader() {
            return typeHeader;
        }

        public String getCount() {
            return count;
        }

        public String getPreview2() {
            return preview2;
        }

        public String getPreview() {
            return preview;
        }

        public String getLink() {
            return link;
        }

        public String getCharset() {
            return charset;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getName() {
            return name;
        }

        public String getIi() {
            return ii;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFullThumbnailUrl() {
            return fullThumbnailUrl;
        }

        public String getMimetype() {
            return mimetype;
        }
    }
}
