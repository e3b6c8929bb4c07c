package app.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MimeTypeUtils {

    /**
     * Header names appear in both underscore and hyphen spellings. The Cookie value is read from
     * ServerUrl.cookie() each time this method builds the headers.
     */
    public static Headers createHeaders() {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("PRODUCT", "mailapp");
        builder.addHeader("User_Agent", "Android APP_EXAMPLE_2.0.0.2");
        builder.addHeader("User-Agent", "Android APP_EXAMPLE_2.0.0.2");
        builder.addHeader("device", "phone");
        builder.addHeader("APP_TYPE", "mail_app");
        builder.addHeader("APP-TYPE", "mail_app");
        builder.addHeader("Cookie", ServerUrl.cookie());
        return builder.build();
    }


    public static boolean isImageFile(final Context context, final String fileName) {
        final MimeTypeRegistry mimeTypes = MimeTypeUtils.loadMimeTypes(context, XmlResources.MIME_TYPES);
        return mimeTypes.getMimeType(fileName).contains("image");
    }

    public static String getMimeType(final Context context, final String fileName) {
        return MimeTypeUtils.loadMimeTypes(context, XmlResources.MIME_TYPES).getMimeType(fileName);
    }

    /**
     * Any exception from parsing is caught and null is returned instead; the XML parser is closed
     * either way.
     */
    public static MimeTypeRegistry loadMimeTypes(final Context context, final int resourceId) {
        MimeTypeRegistry mimeTypes = null;
        final MimeTypeParser parser = new MimeTypeParser();
        final XmlResourceParser xml = context.getResources().getXml(resourceId);

        try {
            mimeTypes = parser.parse(xml);
        } catch (final Exception e) {
        } finally {
            xml.close();
        }

        return mimeTypes;
    }

    private static class MimeTypeParser {
        private XmlPullParser _xmlParser;
        private MimeTypeRegistry _mimeTypes;

        public MimeTypeParser() {
        }

        private void readTypeEntry() {
            final String extension = this._xmlParser.getAttributeValue(null, "extension");
            final String mimeType = this._xmlParser.getAttributeValue(null, "mimetype");
            this._mimeTypes.addMimeType(extension, mimeType);
        }

        public MimeTypeRegistry parse(final XmlResourceParser xml) throws IOException, XmlPullParserException {
            this._xmlParser = xml;
            return this.parseAll();
        }

        public MimeTypeRegistry parseAll() throws IOException, XmlPullParserException {
            this._mimeTypes = new MimeTypeRegistry();
            int eventType = this._xmlParser.getEventType();

            // Only START_TAG events named "type" add an entry; the MimeTypes root and every other
            // tag are passed over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                final String name = this._xmlParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (!name.equals("MimeTypes")) {
                        if (name.equals("type")) {
                            this.readTypeEntry();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    name.equals("MimeTypes");
                }

                eventType = this._xmlParser.next();
            }

            return this._mimeTypes;
        }
    }

    /**
     * The dot is kept: "photo.JPG" gives ".JPG", "README" gives "" and null gives null.
     */
    public static String getExtension(final String fileName) {
        if (fileName == null) {
            return null;
        } else {
            final int dotIndex = fileName.lastIndexOf(".");
            return dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        }
    }

    private static class MimeTypeRegistry {
        private Map<String, String> _mimeTypesByExtension = new HashMap();

        public MimeTypeRegistry() {
        }

        /**
         * For "photo.JPG", MimeTypeMap is asked for "JPG" without the dot, and only if it returns
         * null is the registry checked under ".jpg". With no dot, the system map is skipped and
         * the registry is queried with "".
         */
        public String getMimeType(final String fileName) {
            final String extension = MimeTypeUtils.getExtension(fileName);
            if (extension.length() > 0) {
                final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                final String systemMimeType = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1));
                if (systemMimeType != null) {
                    return systemMimeType;
                }
            }

            final String lowerExtension = extension.toLowerCase();
            final String mimeType = this._mimeTypesByExtension.get(lowerExtension);
            return mimeType == null ? "*/*" : mimeType;
        }

        /**
         * Only the MIME type is lowercased. The extension is stored as written in the XML, while
         * lookups use a lowercased, dot-prefixed key, so resource keys match only when written
         * that way.
         */
        public void addMimeType(final String extension, final String mimeType) {
            final String lowerMimeType = mimeType.toLowerCase();
            this._mimeTypesByExtension.put(extension, lowerMimeType);
        }
    }


}
