/*
 * Shows the files of one cloud disk folder, 20 items per page, in a list with pull-to-refresh and
 * load-more. Each load goes through loadFiles, which first fetches and stores an access key if
 * none is saved and then queues a Volley file-list request. The loading flag is shared by every
 * entry point, so refresh, pull, menu, item taps and load-more are ignored while a request is in
 * flight. Tapping a folder hands its path to the host activity, and tapping a file toggles it in
 * the shared CloudCache selection, which is capped at 5. Views are bound in onCreateView and the
 * adapter is built in onActivityCreated, so onResume can start the first load.
 */
package com.garteno.android.clouddiskexplorer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.core.widget.loadmorelistview.LoadMoreListViewOptimize;

import java.util.Locale;

import core.AccessKeyRequest;
import core.AccessKeyResponse;
import app.core.CloudCache;
import app.core.CloudItem;
import core.FileListRequest;
import core.FileListResponse;
import app.core.FolderItem;
import app.core.LayoutIds;
import core.MenuIds;
import app.core.RequestManager;
import app.core.SessionStore;
import app.core.SortSettings;
import app.core.StringIds;
import app.core.ViewIds;

/**
 * The host activity must implement FileSelectListener, and the directory key and folder path come
 * from the arguments set by the factories below.
 */
public class CloudDiskFileExplorerFragment extends BaseFragment {

    private LoadMoreListViewOptimize listView;
    private SwipeRefreshLayout swipeRefresh;
    private ExplorerAdapter adapter;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private TextView pathText;
    private ViewGroup loadMoreFooter;
    /**
     * Holds the host activity cast in onAttach and is cleared in onDetach; while it is null,
     * folder taps do nothing.
     */
    private FileSelectListener listener;
    /**
     * Set to true at the start of loadFiles and cleared by finishLoading or by a successful
     * response. During an access-key fetch it stays true until that chain ends.
     */
    private boolean loading;
    /**
     * Start of the next page. It resets to 0 for normal and refresh loads and grows by 20 per
     * load-more, so the third page starts at 40; a load-more that fails takes its 20 back.
     */
    private int offset;

    /**
     * Passed to the adapter with each page. LOAD_MORE also decides whether a failed request hands
     * back its 20 offset.
     */
    enum LoadType {
        LOAD_NORMAL, LOAD_REFRESH, LOAD_MORE
    }

    /**
     * Receives the tapped folder and its slash-joined path, such as "/docs" plus "a" giving
     * "/docs/a".
     */
    public interface FileSelectListener {
        void onFileSelected(FolderItem item, String path);
    }

    private void showLoadFailure() {
        finishLoading(getString(StringIds.load_failed));
    }

    /**
     * Common exit for failure paths. It clears the flag, the progress bar, the pull spinner and
     * the footer state together, then toasts the given message.
     */
    private void finishLoading(String msg) {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        listView.finishLoading();
        showToast(msg);
    }

    public static CloudDiskFileExplorerFragment newInstance(Bundle b) {
        CloudDiskFileExplorerFragment fragment = new CloudDiskFileExplorerFragment();
        if (b != null) {
            fragment.setArguments(b);
        }
        return fragment;
    }

    /**
     * Writes the two keys that getDirectoryKey and getFolderPath read back. An empty directory key
     * hides the path row and the sort item.
     */
    public static CloudDiskFileExplorerFragment newInstanceForFolder(String directoryKey, String path) {
        Bundle b = new Bundle();
        b.putString("BUNDLE_DIRECTORY_KEY", directoryKey);
        b.putString("BUNDLE_DIRECTORY_FOLDER_PATH", path);
        return newInstance(b);
    }

    /**
     * Called from loadFiles when no key is stored. On success it saves the key and restarts a
     * normal load from offset 0. A server refusal toasts the server's message, and a network error
     * toasts the generic failure text.
     */
    private void fetchAccessKey() {
        final Request<AccessKeyResponse> request = new AccessKeyRequest(context, new Response.Listener<AccessKeyResponse>() {
            @Override
            public void onResponse(AccessKeyResponse accessKeyResponse) {
                if (accessKeyResponse.isSuccess()) {
                    SessionStore store = SessionStore.getInstance(context);
                    store.setAccessKey(accessKeyResponse.getAccessKey());
                    store.save();
                    offset = 0;
                    loadFiles(LoadType.LOAD_NORMAL);
                } else {
                    finishLoading(accessKeyResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadFailure();
            }
        });
        // Shares its tag with the file-list request so that onStop cancels both.
        request.setTag("CloudDiskFileExplorerFragment");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The page start is taken from offset as it stands, so callers set or advance offset before
     * calling.
     */
    private void loadFiles(final LoadType loadType) {
        loading = true;
        SessionStore stored = SessionStore.getInstance(context);
        String key = stored.getAccessKey();
        // With no key, the list request is deferred until fetchAccessKey succeeds. The loading
        // flag stays set in the meantime.
        if (TextUtils.isEmpty(key)) {
            fetchAccessKey();
            return;
        }
        // The URL carries the device language, the folder key, the current offset, a page size of
        // 20 and the user's sort order.
        String url = FileListRequest.buildUrl(
                context,
                Locale.getDefault().getLanguage(),
                getDirectoryKey(),
                offset, 20, SortSettings.getSortOrder(context)
        );
        Request<FileListResponse> request = new FileListRequest(context, url,
                new Response.Listener<FileListResponse>() {
                    @Override
                    public void onResponse(final FileListResponse response) {
                        loadingBar.setVisibility(View.GONE);
                        int errorCode = response.getErrorCode();
                        // A nonzero error code clears the stored key, so the next load fetches a
                        // fresh one before listing.
                        if (errorCode != 0) {
                            SessionStore stored = SessionStore.getInstance(context);
                            stored.setAccessKey("");
                            stored.save();
                            showLoadFailure();
                        } else {
                            loading = false;
                            listView.finishLoading();
                            // The server decides whether the footer may trigger another page.
                            listView.setCanLoadMore(response.canLoadMore());
                            if (adapter != null) {
                                // A non-empty page goes to the adapter together with the load
                                // type. An empty page shows the empty text only when the adapter
                                // has no rows, so an empty load-more page leaves the existing list
                                // in place.
                                if (response.getItems().size() > 0) {
                                    adapter.updateData(response, loadType);
                                    emptyText.setVisibility(View.GONE);
                                } else if (adapter.getCount() < 1){
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Undoes the 20 added by onLoadMore, so a retry requests the same page again.
                    if (loadType == LoadType.LOAD_MORE) {
                        offset -= 20;
                    }
                    showLoadFailure();
                    swipeRefresh.setRefreshing(false);
                }
            }
        );
        request.setTag("CloudDiskFileExplorerFragment");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private String getDirectoryKey() {
        return getArguments().getString("BUNDLE_DIRECTORY_KEY");
    }

    private String getFolderPath() {
        return getArguments().getString("BUNDLE_DIRECTORY_FOLDER_PATH");
    }

    /**
     * Appends the selection count and colours it yellow. For 3 selected, " (3)" is appended and
     * the span runs from where indexOf finds it to that index plus 4. With nothing selected, the
     * plain title is set.
     */
    private void updateTitle() {
        StringBuilder titleBuilder = new StringBuilder(getString(StringIds.cloud_disk_title));
        int size = CloudCache.getInstance().getSelectedItems().size();
        if (size > 0) {
            String number = String.format(Locale.ENGLISH, " (%d)", size);
            titleBuilder.append(number);
            Spannable styledTitle = new SpannableString(titleBuilder);
            int index = titleBuilder.indexOf(number);
            styledTitle.setSpan(
                    new ForegroundColorSpan(Color.YELLOW),
                    index, index + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getActivity().setTitle(styledTitle);
        } else {
            getActivity().setTitle(titleBuilder);
        }

    }

    /**
     * Unlike pull-to-refresh, this also shows the centre progress bar. It restarts from the first
     * page.
     */
    public void refresh() {
        // refresh disable while loading
        if (loading) {
            return;
        }

        loadingBar.setVisibility(View.VISIBLE);
        offset = 0;
        loadFiles(LoadType.LOAD_REFRESH);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pathText.setText(getFolderPath());
        // The path row is shown only inside a keyed folder. The same empty-key test is passed to
        // the adapter as its last argument.
        pathText.setVisibility(TextUtils.isEmpty(getDirectoryKey()) ? View.GONE : View.VISIBLE);
        adapter = new ExplorerAdapter(getActivity(), new ExplorerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudItem nodeItem) {
                if (loading) { // disable click when loading
                    return;
                }

                if (nodeItem instanceof FolderItem) {
                    if (listener != null) {
                        // Builds the child path by joining the current folder path and the item
                        // name with a slash. The title is refreshed afterwards because the
                        // selection count may differ.
                        String path = String.format(Locale.ENGLISH, "%s/%s",
                                getFolderPath(), nodeItem.name);
                        listener.onFileSelected((FolderItem) nodeItem, path);
                        updateTitle();
                    }
                } else if (CloudItem.isFile(nodeItem)) {
                    // Tapping a selected file deselects it. Otherwise the file is added unless 5
                    // are already selected, in which case a toast is shown and nothing is added.
                    if (CloudCache.getInstance().getSelectedItems().contains(nodeItem)) {
                        CloudCache.getInstance().getSelectedItems().remove(nodeItem);
                    } else if (CloudCache.getInstance().getSelectedItems().size() >= 5) {
                        String msg = String.format(Locale.ENGLISH, getString(StringIds.max_selection_alert), 5);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        CloudCache.getInstance().getSelectedItems().add(nodeItem);
                    }
                    adapter.notifyDataSetChanged();
                    updateTitle();
                }
            }
        }, TextUtils.isEmpty(getDirectoryKey()));
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListViewOptimize.OnLoadMoreListener() {
            @Override
            public void onLoadCompleted() {
                loadMoreFooter.setVisibility(View.GONE);
            }

            @Override
            public void onLoadPending() {
                loadMoreFooter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadMore() {
                // A load-more that arrives during another load only closes the footer's pending
                // state, so it does not stay spinning.
                if (loading) {
                    listView.finishLoading();
                } else {
                    // Offset moves to the next page before the request is made. For example, it
                    // goes from 20 to 40 for the third page.
                    offset += 20;
                    loadFiles(LoadType.LOAD_MORE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // FileSelectListener.
        listener = (FileSelectListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear all previous menu item
        menu.clear();
        // inflate our menu
        inflater.inflate(MenuIds.cloud_disk_explorer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_cloud_disk_explorer, container, false);
        // setup views
        pathText = root.findViewById(ViewIds.path_text);
        loadMoreFooter = root.findViewById(ViewIds.load_more_footer);
        listView = root.findViewById(ViewIds.list_view);
        emptyText = root.findViewById(ViewIds.empty_text);
        loadingBar = root.findViewById(ViewIds.loading_bar);
        swipeRefresh = root.findViewById(ViewIds.swipe_refresh);
        // A pull during a load just stops the spinner. Otherwise it reloads from offset 0 without
        // the centre bar.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) { // disable pull to refresh while loading
                    swipeRefresh.setRefreshing(false);
                } else {
                    offset = 0;
                    loadFiles(LoadType.LOAD_REFRESH);
                }
            }
        });
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // disable while loading
        if (loading) {
            // The event is reported as handled even when it is ignored during loading.
            return true;
        }
        if (item.getItemId() == ViewIds.action_sort) {
            // Opens the sort dialog. The chosen order is read back through SortSettings on the
            // next loadFiles.
            SortDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "SORT_DIALOG");
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // sort is only shown when a directory key is set
        MenuItem menuItem = menu.findItem(ViewIds.action_sort);
        menuItem.setVisible(!TextUtils.isEmpty(getDirectoryKey()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so returning to the fragment picks up sort
        // changes made in the dialog.
        offset = 0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFiles(LoadType.LOAD_NORMAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending list and key requests, so their callbacks do not touch views after the
        // fragment stops.
        RequestManager.getInstance(context).getRequestQueue().cancelAll("CloudDiskFileExplorerFragment");
    }
}
