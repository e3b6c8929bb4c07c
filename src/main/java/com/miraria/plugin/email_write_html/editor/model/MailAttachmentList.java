/*
 * Keeps a list of mail attachment records, each a set of string fields filled from a map of named
 * values and read back either one getter at a time or as a map. MailAttachment stores the toString
 * form of each value it reads, and getHashMap writes fourteen fields back out under the same keys
 * the map constructor reads. The list is a Vector, so each single add, get or remove call is
 * synchronized, while iterating over it while other threads change it still needs outside locking.
 */
package com.miraria.plugin.email_write_html.editor.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MailAttachmentList extends Vector<MailAttachmentList.MailAttachment> {

    public static class MailAttachment {
        private String ii;
        private String preview;
        private String preview2;
        private String preview3;
        private String mimetype;
        private String charset;
        private String thumbnail;
        private String count;
        private String link;
        private String name;
        private String filesize;
        private String isremove;
        private String uuid;
        private String primaryKey;

        private String fullThumbnailUrl;
        private String filePath;
        /**
         * Only the no-argument constructor sets this, so instances made that way report true from
         * isTypeHeader and those built from a map report false.
         */
        private boolean typeHeader;

        private String typeOfFile;

        public MailAttachment() {
            typeHeader = true;
        }

        public String getCharset() {
            return charset;
        }

        public String getCount() {
            return count;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getFullThumbnailUrl() {
            return fullThumbnailUrl;
        }

        /**
         * Builds a new HashMap on every call with fourteen entries; mimetype, fullThumbnailUrl,
         * filePath and typeHeader are not included, and a field that is null is stored as a null
         * value under its key.
         */
        public Map<String, Object> getHashMap() {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ii", ii);
            objectMap.put("preview", preview);
            objectMap.put("preview2", preview2);
            objectMap.put("preview3", preview3);
            objectMap.put("charset", charset);
            objectMap.put("thumbnail", thumbnail);
            objectMap.put("count", count);
            objectMap.put("link", link);
            objectMap.put("name", name);
            objectMap.put("filesize", filesize);
            objectMap.put("isremove", isremove);
            objectMap.put("uuid", uuid);
            objectMap.put("primaryKey", primaryKey);
            objectMap.put("typeOfFile", typeOfFile);

            return objectMap;
        }

        public String getIi() {
            return ii;
        }

        public String getLink() {
            return link;
        }

        public String getMimetype() {
            return mimetype;
        }

        public String getName() {
            return name;
        }

        public String getPreview() {
            return preview;
        }

        public String getPreview2() {
            return preview2;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTypeOfFile() {
            return typeOfFile;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isCloudDiskFile() {
            // The constant comes first, so a null typeOfFile gives false instead of an exception;
            // isLocalFile works the same way.
            return "clouddisk".equals(typeOfFile);
        }

        public boolean isLocalFile() {
            return "local".equals(typeOfFile);
        }

        public boolean isTypeHeader() {
            return typeHeader;
        }

        public void setPrimaryKey(String primaryKey) {
            this.primaryKey = primaryKey;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        /**
         * Sets the value that isCloudDiskFile matches against "clouddisk" and isLocalFile against
         * "local"; any other string makes both return false.
         */
        public void setTypeOfFile(String typeOfFile) {
            this.typeOfFile = typeOfFile;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Joins domain and the stored thumbnail with no separator, so domain "D" and thumbnail
         * "/t.png" give "D/t.png"; unlike getFullThumbnailUrl() it never reads the
         * fullThumbnailUrl field.
         */
        public String getFullThumbnailUrl(String domain) {
            return domain+thumbnail;
        }

        /**
         * Reads each of the fourteen keys only when present and keeps its toString form, so a
         * numeric filesize of 2048 becomes "2048"; keys that are absent leave their fields null.
         */
        public MailAttachment(Map<String, Object> params) {
            if (params.containsKey("ii")) {
                ii = params.get("ii").toString();
            }
            if (params.containsKey("preview")) {
                preview = params.get("preview").toString();
            }
            if (params.containsKey("preview2")) {
                preview2 = params.get("preview2").toString();
            }
            if (params.containsKey("preview3")) {
                preview3 = params.get("preview3").toString();
            }
            if (params.containsKey("charset")) {
                charset = params.get("charset").toString();
            }
            if (params.containsKey("thumbnail")) {
                thumbnail = params.get("thumbnail").toString();
            }
            if (params.containsKey("count")) {
                count = params.get("count").toString();
            }
            if (params.containsKey("link")) {
                link = params.get("link").toString();
            }
            if (params.containsKey("name")) {
                name = params.get("name").toString();
            }
            if (params.containsKey("filesize")) {
                filesize = params.get("filesize").toString();
            }
            if (params.containsKey("isremove")) {
                isremove = params.get("isremove").toString();
            }
            if (params.containsKey("uuid")) {
                uuid = params.get("uuid").toString();
            }
            if (params.containsKey("primaryKey")) {
                primaryKey = params.get("primaryKey").toString();
            }
            if (params.containsKey("typeOfFile")) {
                typeOfFile = params.get("typeOfFile").toString();
            }
        }
    }
}
