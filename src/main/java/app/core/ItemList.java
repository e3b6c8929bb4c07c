package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one listing, in the server's order.
 */
public class ItemList {
    private final List<CloudItem> items = new ArrayList<>();

    public List<CloudItem> getItems() {
        return items;
    }

    public CloudItem get(int position) {
        return items.get(position);
    }

    public void add(CloudItem item) {
        items.add(item);
    }
}
