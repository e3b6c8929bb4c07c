/*
 * Holds one address entry for display, built either from a bare address or from a map of named
 * values. It serves DisplayItem with three of its fields: getDisplay returns the display name,
 * getLabelDisplay the alphabet value and getColorLabel the parsed color. Two entries are equal
 * when their email strings are equal, whatever their names, colors or department flags.
 */
package com.miraria.plugin.email_write_html.editor.model;

import android.graphics.Color;

import java.util.Map;

import app.core.DisplayItem;

public class Email implements DisplayItem {
    private String email;
    private String fullName;
    private String alphabet;
    private String displayName;
    /**
     * Parsed ARGB int from the map's "color" value; being transient, Java serialization skips it
     * and it comes back as 0.
     */
    private transient int color;
    private boolean isDepartment;

    /**
     * Shows the address itself as the display name; fullName, alphabet and color stay unset and
     * isDepartment stays false.
     */
    public Email(String email) {
        this.email = email;
        this.displayName = email;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Email)) return false;
        return ((Email) obj).email.equals(this.email);
    }

    public String getAlphabet() {
        return alphabet;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getColorLabel() {
        return color;
    }

    @Override
    public String getDisplay() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String getLabelDisplay() {
        return alphabet;
    }

    public String getSource() {
        return email;
    }

    public boolean isDepartment() {
        return isDepartment;
    }

    public boolean isDept() {
        return isDepartment;
    }

    public Email(Map<String, Object> params) {
        // Prefers "displayName" and falls back to "fullDept"; with neither key, displayName stays
        // null and does not fall back to the address.
        if (params.containsKey("displayName")) {
            displayName = (String) params.get("displayName");
        } else if (params.containsKey("fullDept")) {
            displayName = (String) params.get("fullDept");
        }

        if (params.containsKey("fullName")
        ) {
            fullName = (String) params.get("fullName");
        }
        if (params.containsKey("email")) {
            email = (String) params.get("email");
        }
        if (params.containsKey("alphabet")) {
            alphabet = (String) params.get("alphabet");
        }

        if (params.containsKey("color")) {
            String colorStr = (String) params.get("color");
            // An empty color string is swapped for the fallback "#7F8C8D" before Color.parseColor,
            // which throws IllegalArgumentException for text it cannot parse.
            if (colorStr.isEmpty()) {
                colorStr = "#7F8C8D";
            }
            color = Color.parseColor(colorStr);
        }
        // A missing key gives false; a present value must be a Boolean, or the cast throws
        // ClassCastException.
        if (params.containsKey("isDepartment")) {
            isDepartment = (Boolean) params.get("isDepartment");
        } else {
            isDepartment = false;
        }
    }
}
