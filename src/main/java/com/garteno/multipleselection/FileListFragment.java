/*
 * Lists one folder's entries in a ListView, with a checkbox that reflects the activity's selection
 * for each file. The full listing is kept in files, and filter rebuilds the adapter from it. sort
 * reorders the full listing and filters again, so the current filter text survives both reloads
 * and sorting. Clicks are passed to MultiFilesChooserActivity, which the host must be.
 */
package com.garteno.multipleselection;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The files and folders of one folder; a click goes to the activity's selectFile.
 */
public class FileListFragment extends Fragment {

    /**
     * Read from the arguments in onCreate, so it is null before then.
     */
    public String path;
    /**
     * The unfiltered listing; the adapter holds only the entries that match.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Starts empty, which matches every entry.
     */
    private String filterText = "";
    private ArrayAdapter<File> adapter;

    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("path");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MultiFilesChooserActivity activity = (MultiFilesChooserActivity) getActivity();
        ListView list = new ListView(activity);
        // A folder walked up to is added over the previous list, which it covers.
        list.setBackgroundColor(0xFFFFFFFF);
        // The resource id is 0 because getView inflates the item layout itself.
        adapter = new ArrayAdapter<File>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView : inflater.inflate(R.layout.explorer_file_item, parent, false);
                File file = getItem(position);
                ((TextView) item.findViewById(R.id.file_name)).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                CheckBox check = item.findViewById(R.id.check);
                // INVISIBLE rather than GONE keeps folder rows aligned with file rows.
                check.setVisibility(file.isDirectory() ? View.INVISIBLE : View.VISIBLE);
                // Selection is looked up by absolute path in the activity's set.
                check.setChecked(activity.selectedFiles.contains(file.getAbsolutePath()));
                return item;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.selectFile(adapter.getItem(position), view);
            }
        });
        // Must run after the adapter exists, because filter fills it.
        loadFiles();
        return list;
    }

    /**
     * Lists the folder, or asks for the read permission (request code 1, answered in the activity,
     * which then calls loadFiles again).
     */
    public void loadFiles() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns without listing; the list stays empty until the permission answer leads to
            // another call.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        files.clear();
        // listFiles returns null for a path that is not a readable folder, which leaves the list
        // empty.
        File[] listed = new File(path).listFiles();
        if (listed != null) {
            files.addAll(Arrays.asList(listed));
        }
        filter(filterText);
    }

    /**
     * Shows the entries whose name contains text, ignoring case.
     */
    public void filter(String text) {
        filterText = text;
        adapter.clear();
        for (File file : files) {
            // Locale.ROOT keeps case folding independent of the device language. For example,
            // "Photo.JPG" matches "jpg".
            if (file.getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                adapter.add(file);
            }
        }
    }

    public void sort(final boolean ascending) {
        // Folders and files are sorted together by name, ignoring case; descending order negates
        // the comparison.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = a.getName().compareToIgnoreCase(b.getName());
                return ascending ? order : -order;
            }
        });
        // Reapplies the current filter, so the shown list follows the new order.
        filter(filterText);
    }
}
