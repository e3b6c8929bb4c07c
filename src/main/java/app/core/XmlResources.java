package app.core;

import com.miraria.mailapp.R;

/** The app's R.xml under the name MimeTypeUtils uses. */
public class XmlResources extends R.xml {
    public static final int MIME_TYPES = R.xml.mime_types;
}
