package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The listing's order (also known as core.SortSettings): one field, size, name or date, "ASC" or
 * "DESC". Setting one field clears the others; save() keeps the order for later launches.
 */
public class SortSettings {
    private static SortSettings instance;
    private final Context context;
    private final SharedPreferences preferences;
    private String sizeOrder, nameOrder, dateOrder;

    private SortSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("cloud_disk_sort", Context.MODE_PRIVATE);
        sizeOrder = preferences.getString("sizeOrder", "");
        nameOrder = preferences.getString("nameOrder", "");
        dateOrder = preferences.getString("dateOrder", "");
    }

    public static synchronized SortSettings getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SortSettings(context.getApplicationContext());
        }
        return instance;
    }

    /** The sort the listing is asked for, e.g. "NAME:DESC"; size ascending when none is set, as the sort dialog shows. */
    public static String getSortOrder(Context context) {
        SortSettings settings = getInstance(context);
        if (!TextUtils.isEmpty(settings.sizeOrder)) return "SIZE:" + settings.sizeOrder;
        if (!TextUtils.isEmpty(settings.nameOrder)) return "NAME:" + settings.nameOrder;
        if (!TextUtils.isEmpty(settings.dateOrder)) return "DATE:" + settings.dateOrder;
        return "SIZE:ASC";
    }

    public void save() {
        preferences.edit().putString("sizeOrder", sizeOrder).putString("nameOrder", nameOrder)
                .putString("dateOrder", dateOrder).apply();
    }

    public String getSizeOrder() {
        return sizeOrder;
    }

    public void setSizeOrder(String order) {
        sizeOrder = order;
        nameOrder = "";
        dateOrder = "";
    }

    public String getNameOrder() {
        return nameOrder;
    }

    public void setNameOrder(String order) {
        nameOrder = order;
        sizeOrder = "";
        dateOrder = "";
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String order) {
        dateOrder = order;
        sizeOrder = "";
        nameOrder = "";
    }
}
