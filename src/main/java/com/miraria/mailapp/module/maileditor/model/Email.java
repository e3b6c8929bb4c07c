/*
 * Email recipient built either from a bare address or from a React Native map, exposing name,
 * letter label and color through the DisplayItem getters used for token display; equality depends
 * only on the address.
 */
package com.miraria.mailapp.module.maileditor.model;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import app.core.DisplayItem;

public class Email implements DisplayItem {
    private String aphabet;
    private String name;
    private String mail;
    private String full;
    /**
     * Java serialization skips these two fields, so they come back as false and 0.
     */
    private transient boolean selected;
    private transient int color;

    public Email(String mail) {
        this.mail = mail;
        // With only an address, the display name falls back to the address itself.
        this.name = this.mail;
    }

    /**
     * Each key is read only when present, so an absent key leaves its field null, false or 0.
     */
    public Email(ReadableMap mailParams) {
        if (mailParams.hasKey("name")) {
            name = mailParams.getString("name");
        }
        if (mailParams.hasKey("aphabet")) {
            aphabet = mailParams.getString("aphabet");
        }
        if (mailParams.hasKey("mail")) {
            mail = mailParams.getString("mail");
        }
        if (mailParams.hasKey("full")) {
            full = mailParams.getString("full");
        }
        if (mailParams.hasKey("selected")) {
            // Any integer above 0 counts as selected: 1 gives true, 0 or a negative gives false.
            selected = mailParams.getInt("selected") > 0;
        }
        if (mailParams.hasKey("color")) {
            // Color.parseColor takes strings such as "#FF0000" and throws IllegalArgumentException
            // on a format it does not recognise.
            color = Color.parseColor(mailParams.getString("color"));
        }
    }

    public String getSource() {
        return mail;
    }

    @Override
    public String getDisplay() {
        return name;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getLabelDisplay() {
        return aphabet;
    }

    @Override
    public int getColorLabel() {
        return color;
    }

    public String getMail() {
        return mail;
    }

    public String getAphabet() {
        return aphabet;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public String getFull() {
        return full;
    }

    /**
     * Name, label and color are ignored here; the other object's mail must be non-null for the
     * comparison to run.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Email))
            return false;
        return ((Email) obj).mail.equals(mail);
    }
}
