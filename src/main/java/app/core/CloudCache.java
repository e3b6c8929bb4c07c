package app.core;

import java.util.ArrayList;

/**
 * The files chosen so far, shared by every folder of the explorer.
 */
public class CloudCache {
    private static final CloudCache instance = new CloudCache();
    private final ArrayList<CloudItem> selectedItems = new ArrayList<>();

    public static CloudCache getInstance() {
        return instance;
    }

    public ArrayList<CloudItem> getSelectedItems() {
        return selectedItems;
    }
}
