package app.core;

/**
 * What a token field shows for one of its items: the text, the short label on the coloured badge and
 * the badge colour.
 */
public interface DisplayItem {
    String getDisplay();

    String getLabelDisplay();

    int getColorLabel();
}
