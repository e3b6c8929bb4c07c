/*
 * Lets the user browse external storage folder by folder and pick files, returning their absolute
 * paths to the caller. Each folder is shown by a FileListFragment under the tag
 * "FILE_LIST_FRAGMENT_TAG", and clicks, back presses and back stack changes keep currentPath and
 * the path bar in step with it. Selecting a file starts a contextual action mode. Ending that mode
 * other than through its cancel item returns selectedFiles with result code 9999, while the Save
 * item returns them with RESULT_OK. Search and sort requests from the toolbar are forwarded to the
 * current fragment, and a media-removed receiver is registered only between onResume and onPause.
 */
package com.garteno.multipleselection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.view.ActionMode;

/**
 * The MultiFilesChooserActivity to manage the interface and navigation through file system
 */
public class MultiFilesChooserActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Read once when the class loads; it is the fallback start folder and the point where
     * onBackPressed stops stepping up.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private FragmentManager fragmentManager;
    /**
     * The folder shown in the path bar; restored from the "path" key of the saved state after
     * recreation.
     */
    private String currentPath;
    private TextView pathView;
    /**
     * Flipped before each sort request, so the first Sort tap asks for ascending order.
     */
    private boolean sortAscending = false;

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.storage_removed, Toast.LENGTH_LONG).show();
        }
    };

    private Toolbar toolbar;
    private ViewGroup searchContainer;
    private EditText searchInput;
    private ImageView searchButton;

    /**
     * From the "type" extra, default 1. Type 1 moves currentPath to the clicked file's folder;
     * type 2 lets files be browsed but not selected.
     */
    private int chooserType;
    /**
     * From the "EXTRA_SINGLE_CHOOSER" extra; when true, at most one file can be in selectedFiles.
     */
    private boolean singleSelection;

    /**
     * Null-safe helper that closes the soft keyboard for the window holding the given view.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds the first list without a back stack entry, so backing out of it goes through the
     * parent-folder branch of onBackPressed rather than a pop.
     */
    private void showFileListFragment(String path) {
        FileListFragment fileListFragment = FileListFragment.newInstance(currentPath);
        fragmentManager.beginTransaction().add(R.id.explorer_fragment, fileListFragment, "FILE_LIST_FRAGMENT_TAG")
                .commit();
    }

    /**
     * Skipped unless resumed, since committing a transaction after onSaveInstanceState throws
     * IllegalStateException. Each folder becomes a back stack entry named by its path, which
     * onBackStackChanged reads back into currentPath.
     */
    private void openFolderFragment(String path) {
        if (resumed) {
            FileListFragment fileListFragment = FileListFragment.newInstance(path);
            fragmentManager.beginTransaction().replace(R.id.explorer_fragment, fileListFragment, "FILE_LIST_FRAGMENT_TAG").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(path).commit();
        }
    }

    private void registerStorageReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.MEDIA_REMOVED");
        registerReceiver(storageReceiver, iFilter);
    }

    private void unregisterStorageReceiver() {
        unregisterReceiver(storageReceiver);
    }

    /**
     * Keeps currentPath equal to the name of the top back stack entry after a push or pop. With
     * the stack empty it moves to the parent of currentPath, so /storage/emulated/0/Music becomes
     * /storage/emulated/0, or it uses rootPath if currentPath is empty.
     */
    @Override
    public void onBackStackChanged() {
        String path = null;
        int backStackCount = fragmentManager.getBackStackEntryCount();

        if (backStackCount > 0) {
            path = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
        } else {
            if (!TextUtils.isEmpty(currentPath)) {
                File file = new File(currentPath);

                //if reached root folder => do nothing
                if (file.getParent() == null) {
                    // new File("/").getParent() is null, so currentPath stays at the filesystem
                    // root.
                    return;
                }
                path = file.getParent();
            } else {
                path = rootPath;
            }
        }
        currentPath = path;
    }

    /**
     * This method is called when a file/folder is clicked
     *
     * @param file is the clicked file
     */
    public void selectFile(File file, View item) {
        if (file != null) {
            // Type 1 tracks the folder of whatever was clicked, even a file that ends up not
            // selected.
            if (chooserType == 1) {
                String path = file.getAbsolutePath();

                String fileName;
                String newPath = path;
                if (!file.isDirectory()) {
                    // Drops the last name segment and keeps the trailing slash: /sdcard/a/b.mp3
                    // splits into "", "sdcard", "a", "b.mp3", so fileName is b.mp3 and newPath is
                    // /sdcard/a/.
                    int arrayLength = path.split("/").length;
                    fileName = path.split("/")[arrayLength - 1];
                    newPath = path.substring(0, path.length() - fileName.length());
                }

                currentPath = newPath;
            }

            // A folder click replaces the type-1 value with the folder's own path and opens it as
            // a new back stack entry.
            if (file.isDirectory()) {
                currentPath = file.getAbsolutePath();
                openFolderFragment(currentPath);
            } else {
                if (chooserType != 2) {
                    // The action mode is started on the first file tap so that finishing it later
                    // hands back the selection.
                    checkActionMode();
                    CheckBox multiSelectCbx = item.findViewById(R.id.check);

                    // A second tap on a selected file deselects it; the row's checkbox is set to
                    // match the list.
                    if (selectedFiles.contains(file.getAbsolutePath())) {
                        selectedFiles.remove(file.getAbsolutePath());
                        multiSelectCbx.setChecked(false);
                    } else {
                        // In single mode a further file is refused with a toast giving the current
                        // count, and the early return also skips the path bar update below.
                        if (singleSelection && selectedFiles.size() > 0) {
                            Toast.makeText(this, getString(R.string.max_limit_file) + "  " + selectedFiles.size() + " " + getString(R.string.file), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        selectedFiles.add(file.getAbsolutePath());
                        multiSelectCbx.setChecked(true);
                    }
                }
            }

        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
        // Runs for null input too, where it just re-shows the unchanged path.
        pathView.setText(currentPath);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void showSearchKeyboard() {
        // The field must hold focus first, because showSoftInput opens the keyboard for the
        // focused view.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Null while no contextual mode runs; checkActionMode relies on that to start at most one.
     */
    ActionMode actionMode;

    public void checkActionMode() {
        if (actionMode == null) {
            // No action mode is going on yet: start it; its end returns the selected file list.
            actionMode = startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * Lets onDestroyActionMode tell the cancel item apart from every other way the mode ends;
     * cleared after each end.
     */
    boolean actionModeCancelled = false;
    /**
     * callback for the Action Mode
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            actionMode.getMenuInflater().inflate(R.menu.contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem item) {
            if (item.getItemId() == R.id.action_bar_cancel) {

                // Set before finish so that the destroy callback skips returning the result;
                // selectedFiles keeps its entries.
                actionModeCancelled = true;
                MultiFilesChooserActivity.this.actionMode.finish();
                MultiFilesChooserActivity.this.actionMode = null;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the inflated menu needs no changes when the mode is refreshed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            // Any end other than the cancel item, such as the mode's close button or a back press,
            // returns selectedFiles with result code 9999 and closes the chooser.
            if (!actionModeCancelled) {
                Intent intent = getIntent();
                // The list is attached to the launching intent, which is then passed back as the
                // result data.
                intent.putStringArrayListExtra("files", selectedFiles);
                setResult(9999, intent);
                finish();
                MultiFilesChooserActivity.this.actionMode = null;
            }
            actionModeCancelled = false;
        }
    };


    @Override
    public void onBackPressed() {

        fragmentManager = getSupportFragmentManager();

        // With no entries to pop, the activity climbs one folder itself by adding a fresh list for
        // the parent. This continues until currentPath equals rootPath or has no parent, where the
        // default back handling runs and leaves.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            if (TextUtils.isEmpty(currentPath)) {
                super.onBackPressed();
                return;
            }

            File file = new File(currentPath);
            File parentDir = file.getParentFile();
            File root = new File(rootPath);

            if (parentDir == null || file.getPath().equals(root.getPath())) {
                super.onBackPressed();
            } else {
                currentPath = parentDir.getAbsolutePath();

                FileListFragment fileListFragment = FileListFragment.newInstance(currentPath);
                fragmentManager.beginTransaction().add(R.id.explorer_fragment, fileListFragment, "FILE_LIST_FRAGMENT_TAG")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }

        } else {
            // Pops the top folder entry; onBackStackChanged updates currentPath before the path
            // bar is refreshed below.
            super.onBackPressed();
        }
        pathView.setText(currentPath);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.explorer_file_chooser_layout);

        toolbar = findViewById(R.id.multiple_selection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchContainer = toolbar.findViewById(R.id.vg_search_active);
        searchInput = toolbar.findViewById(R.id.edit_clear_view);
        // Filters on every keystroke; the fragment is looked up by tag each time because
        // navigation replaces the instance.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FileListFragment fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag("FILE_LIST_FRAGMENT_TAG");
                if (fileListFragment != null && fileListFragment.isAdded()) {
                    fileListFragment.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchButton = toolbar.findViewById(R.id.imv_search);
        // Reapplies the current search text to the list in view.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FileListFragment fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag("FILE_LIST_FRAGMENT_TAG");
                if (fileListFragment != null && fileListFragment.isAdded()) {
                    fileListFragment.filter(searchInput.getText().toString());
                }
            }
        });


        pathView = findViewById(R.id.file_explorer_path);


        // Registered before any fragment is added, so every later push or pop updates currentPath.
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        Intent intent = getIntent();

        Bundle args = intent.getExtras();

        // The path is read only on a fresh start. A missing or empty "key_path" falls back to
        // rootPath, and type defaults to 1. On restore the fragment manager brings back the
        // fragments, the selection mode and type are read again and "path" restores the location.
        if (savedInstanceState == null) {

            chooserType = 1;
            if (args != null) {

                singleSelection = args.getBoolean("EXTRA_SINGLE_CHOOSER", false);
                chooserType = args.getInt("type", 1);

                // currentPath is null here on a fresh instance, so the "key_path" extra decides
                // the start folder.
                currentPath = currentPath == null ? args.getString("key_path") : currentPath;

                if (TextUtils.isEmpty(currentPath)) {
                    currentPath = rootPath;
                }
            } else if (currentPath == null) {
                currentPath = rootPath;
            }

            showFileListFragment(currentPath);
        } else {

            if (args != null) {
                singleSelection = args.getBoolean("EXTRA_SINGLE_CHOOSER", false);
                chooserType = args.getInt("type", 1);
            }

            currentPath = savedInstanceState.getString("path");
        }
        pathView.setText(currentPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_files_chooser_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard(this, searchInput);

            // Up first closes an open search box and restores the Sort and Search items and the
            // title; only an Up with no search open navigates back.
            if (searchContainer.getVisibility() == View.VISIBLE) {
                searchContainer.setVisibility(View.GONE);
                toolbar.getMenu().findItem(R.id.menuSort).setVisible(true);
                toolbar.getMenu().findItem(R.id.menuSearch).setVisible(true);
                toolbar.setTitle(R.string.choose_file_title);
            } else {
                onBackPressed();
            }

        } else if (item.getItemId() == R.id.menuSave) {

            // An empty selection keeps the chooser open with a warning; otherwise the list goes
            // back with RESULT_OK, unlike the 9999 code used when the action mode ends.
            if (selectedFiles == null || selectedFiles.size() == 0) {
                Toast.makeText(this, R.string.missing_selected_item_warning, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = getIntent();
                intent.putStringArrayListExtra("files", selectedFiles);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (item.getItemId() == R.id.menuSort) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FileListFragment fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag("FILE_LIST_FRAGMENT_TAG");
            // With no list shown the tap is ignored and the sort direction is left unchanged.
            if (fileListFragment != null) {
                sortAscending = !sortAscending;
                fileListFragment.sort(sortAscending);
            }
        } else if (item.getItemId() == R.id.menuSearch) {
            // Sort and Search are hidden while the box is open; the Up branch above shows them
            // again.
            searchContainer.setVisibility(View.VISIBLE);
            toolbar.getMenu().findItem(R.id.menuSort).setVisible(false);
            toolbar.getMenu().findItem(R.id.menuSearch).setVisible(false);
            showSearchKeyboard();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStorageReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Expects exactly one granted result for request code 1. On success each visible
        // FileListFragment reloads and the path bar shows its path; any other result closes the
        // chooser.
        if (requestCode == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> list = fm.getFragments();
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment != null) {
                        if (fragment.isVisible()) {
                            if (fragment instanceof FileListFragment) {
                                FileListFragment fileListFragment = (FileListFragment) fragment;
                                fileListFragment.loadFiles();
                                pathView.setText(fileListFragment.path);
                            }
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.alert_selector_permission_not_granted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * False from onSaveInstanceState until the next onResume; openFolderFragment commits only
     * while true.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        registerStorageReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Fragment commits are not allowed once state is saved, so folder clicks are ignored until
        // onResume sets this again.
        resumed = false;
        outState.putString("path", currentPath);
    }

    /**
     * Absolute paths in the order picked, without duplicates since tapping a picked file removes
     * it; returned under the "files" extra.
     */
    public ArrayList<String> selectedFiles = new ArrayList<>();

}
