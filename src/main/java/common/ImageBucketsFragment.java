/*
 * Lists the media store's image buckets in a two-column grid, each tile showing the cover, name
 * and item count. reload reads every image newest first and folds the rows into one BucketEntry
 * per bucket id. A click passes the entry to open, which hands it to the activity.
 */
package common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The image buckets of the media store; a click hands the bucket to the activity's Callback.
 */
public class ImageBucketsFragment extends MediaFragment {

    public interface Callback {
        void openBucket(BucketEntry entry);
    }

    private ArrayAdapter<BucketEntry> adapter;

    /**
     * Subclasses can return another collection to list its buckets instead.
     */
    protected Uri contentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The hosting activity must implement Callback, or the cast fails.
     */
    protected void open(BucketEntry entry) {
        ((Callback) getActivity()).openBucket(entry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(2);
        adapter = new ArrayAdapter<BucketEntry>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BucketEntry entry = getItem(position);
                // The label shows the count, e.g. "Camera (12)". The null checked value hides the
                // check box.
                return itemView(convertView, parent, entry.coverPath, entry.name + " (" + entry.count + ")", null);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
        return grid;
    }

    @Override
    public void reload() {
        // Newest first, so each bucket's first row is its cover.
        Map<String, BucketEntry> buckets = new LinkedHashMap<>();
        Cursor cursor = getActivity().getContentResolver().query(contentUri(),
                new String[]{MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns come back in projection order: 0 is the bucket id, 1 its name, 2 the
                // file path. For rows A1, B1, A2 the map ends with A (cover A1, count 2) then B
                // (count 1). The LinkedHashMap keeps first-seen order, so the bucket with the
                // newest image comes first.
                BucketEntry entry = buckets.get(cursor.getString(0));
                if (entry == null) {
                    buckets.put(cursor.getString(0), new BucketEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                } else {
                    entry.count++;
                }
            }
            cursor.close();
        }
        adapter.clear();
        adapter.addAll(buckets.values());
    }
}
