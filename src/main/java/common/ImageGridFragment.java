/*
 * Shows the images of one bucket, newest first, in a three-column grid and keeps a multi-selection
 * of their file paths. reload lists the paths. A tap toggles one path in selectedFiles, redraws
 * the tiles so their check boxes follow, and passes the new count to the MediaChooserActivity
 * host.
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

import com.garteno.android.mediachoice.activity.MediaChooserActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The images of the bucket given as "bucket_entry"; a click toggles an image in the selection and
 * the activity's title shows the count.
 */
public class ImageGridFragment extends MediaFragment {

    /**
     * Not cleared by reload, so choices survive a re-query. getSelectedFiles returns this same
     * list, not a copy.
     */
    private final ArrayList<String> selectedFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    protected Uri contentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(3);
        grid.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<String>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = getItem(position);
                return itemView(convertView, parent, path, new File(path).getName(), selectedFiles.contains(path));
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // remove returns false when the path was not selected, so the same tap adds it
                // instead.
                if (!selectedFiles.remove(path)) {
                    selectedFiles.add(path);
                }
                // Each tile's check box is read from selectedFiles in getView, so the grid must
                // redraw after the change.
                adapter.notifyDataSetChanged();
                ((MediaChooserActivity) getActivity()).updateTitle(selectedFiles.size());
            }
        });
        return grid;
    }

    @Override
    public void reload() {
        // The fragment must be given a BucketEntry under "bucket_entry"; only its id is used to
        // filter the query.
        BucketEntry entry = getArguments().getParcelable("bucket_entry");
        Cursor cursor = getActivity().getContentResolver().query(contentUri(),
                new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{entry.id},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // The adapter is emptied even when the query returns no cursor, which leaves an empty
        // grid.
        adapter.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(0));
            }
            cursor.close();
        }
    }
}
