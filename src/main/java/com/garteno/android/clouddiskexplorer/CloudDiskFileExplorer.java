package com.garteno.android.clouddiskexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import app.core.CloudCache;
import app.core.CloudFile;
import app.core.CloudItem;
import app.core.CloudListRequest;
import app.core.CloudListResponse;
import app.core.FolderItem;
import app.core.LayoutIds;
import app.core.RequestManager;
import app.core.SessionStore;
import app.core.StringIds;
import app.core.ViewIds;

/**
 * カラウドディスク
 *
 */
public class CloudDiskFileExplorer extends AppCompatActivity implements CloudDiskFileExplorerFragment.FileSelectListener, SortDialogFragment.OnSortChangedListener, ExpiredCloudDiskDialog.DialogCallback
{
	// タグ
	private static final String BUNDLE_HMAIL = "BUNDLE_HMAIL";
	private static final String BUNDLE_SESSION = "BUNDLE_SESSION";
	private static final String BUNDLE_DEVICE_ID = "BUNDLE_DEVICE_ID";
	private static final String BUNDLE_FROM_APP = "BUNDLE_FROM_APP";
	private static final String BUNDLE_DOMAIN = "BUNDLE_DOMAIN";
	private static final String BUNDLE_USER_NAME = "BUNDLE_USER_NAME";
	private static final String BUNDLE_PASSWORD = "BUNDLE_PASSWORD";
	private static final String BUNDLE_COOKIES = "BUNDLE_COOKIES";
	
	private static final String BUNDLE_ACTIVE_FRAGMENT_TAG = "BUNDLE_ACTIVE_FRAGMENT_TAG";
	private static final String BUNDLE_RESULT = "BUNDLE_RESULT";
	private static final String BUNDLE_COUNT_DOWNLOAD = "BUNDLE_COUNT_DOWNLOAD";
	private static final String BUNDLE_EXPIRED_DATE = "BUNDLE_EXPIRED_DATE";
	
	private String activeFragmentTag;
	private ThumbnailTask task;
	private ProgressBar progressBar;
	
	private int fromApp;
	
	/**
	 * Builds the launch intent. onCreate also reads session, hmail and device id extras, which
	 * this intent does not set, so they arrive as null.
	 */
	public static Intent createIntent(Context packageContext, String domain, String strUserName, String strPassWord, String cookie, AppType fromApp)
	{
		Intent intent = new Intent(packageContext, CloudDiskFileExplorer.class);
		intent.putExtra(BUNDLE_DOMAIN, domain);
		intent.putExtra(BUNDLE_USER_NAME, strUserName);
		intent.putExtra(BUNDLE_PASSWORD, strPassWord);
		intent.putExtra(BUNDLE_FROM_APP, fromApp.getValue());
		intent.putExtra(BUNDLE_COOKIES, cookie);
		return intent;
	}
	
	/**
	 * These read extras that only onSuccess writes. When ThumbnailTask finishes the activity
	 * directly, they are null.
	 */
	public static String getCountDownload(Intent data)
	{
		return data.getStringExtra(BUNDLE_COUNT_DOWNLOAD);
	}
	
	public static String getExpiredDate(Intent data)
	{
		return data.getStringExtra(BUNDLE_EXPIRED_DATE);
	}
	
	public static ArrayList<CloudFile> getResultItems(Intent data)
	{
		return data.getParcelableArrayListExtra(BUNDLE_RESULT);
	}
	
	/**
	 * Add fragment
	 */
	private void addFragment(Fragment fragment, String tag, boolean addToBackStack, boolean animated)
	{
		// Fragments are added on top, not replaced, so Back pops to the parent folder's fragment,
		// which is still in place.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		transaction.add(ViewIds.fragmentContainer, fragment, tag);
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Requests the list of the selected cloud items and processes the result in the background
	 */
	private void loadCloudList()
	{
		// The request covers whatever the shared CloudCache selection holds right now. onDestroy
		// clears that selection when the activity finishes.
		String url = CloudListRequest.buildUrl(this, CloudCache.getInstance().getSelectedItems());
		Request<CloudListResponse> request = new CloudListRequest(
				this,
				url,
				new Response.Listener<CloudListResponse>()
				{
					@Override
					public void onResponse(CloudListResponse response)
					{
						// Only one task per activity. A later response is ignored and the first
						// response's items are used, and no new start happens while the task runs.
						if (task == null) {
							task = new ThumbnailTask(CloudDiskFileExplorer.this, response);
						}
						if (!task.running) {
							task.start();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						progressBar.setVisibility(View.GONE);
						Toast.makeText(CloudDiskFileExplorer.this, StringIds.errorLoadData, Toast.LENGTH_SHORT).show();
					}
				}
		);
		
		// The tag matches cancelAll in onStop, so pending list requests are dropped when the
		// screen stops.
		request.setTag("CloudDiskFileExplorer");
		RequestManager.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * Ends the picker as cancelled with an empty intent, so getResultItems on it returns null.
	 */
	@Override
	public void onFailure()
	{
		// セットの結果
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	
	@Override
	public void onFileSelected(FolderItem file, String targetFolder)
	{
		addFragment(CloudDiskFileExplorerFragment.newInstanceForFolder(file.path, targetFolder), makeFragmentTag(file.path), true, true);
	}
	
	@Override
	public void onCancel()
	{
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the chosen files plus the download count and expiry strings that getCountDownload
	 * and getExpiredDate read.
	 */
	@Override
	public void onSuccess(ArrayList<CloudFile> result, String strCountDownload, String strExpiredDate)
	{
		Intent intent = new Intent();
		intent.putExtra(BUNDLE_RESULT, result);
		intent.putExtra(BUNDLE_COUNT_DOWNLOAD, strCountDownload);
		intent.putExtra(BUNDLE_EXPIRED_DATE, strExpiredDate);
		// セットの結果
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityCloudDiskExplorer);
		setTitle(StringIds.cloudDiskTitle);
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		progressBar = findViewById(ViewIds.progressBar);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		
		// The intent is read only on first creation; after recreation fromApp comes back from the
		// saved state.
		if (savedInstanceState == null)
		{
			fromApp = getIntent().getIntExtra(BUNDLE_FROM_APP, AppType.UNKNOWN.getValue());
			
			String strDomain = getIntent().getStringExtra(BUNDLE_DOMAIN);
			String strUserName = getIntent().getStringExtra(BUNDLE_USER_NAME);
			String strPassWord = getIntent().getStringExtra(BUNDLE_PASSWORD);
			
			String strDeviceID = getIntent().getStringExtra(BUNDLE_DEVICE_ID);
			String strSession = getIntent().getStringExtra(BUNDLE_SESSION);
			String strHmail = getIntent().getStringExtra(BUNDLE_HMAIL);
			String strCookies = getIntent().getStringExtra(BUNDLE_COOKIES);
			
			// Session, hmail and cookies are overwritten on every fresh start, with null if the
			// extra is absent.
			SessionStore session = SessionStore.getInstance(this);
			session.setSession(strSession);
			session.setHmail(strHmail);
			session.setCookies(strCookies);
			
			// Store the new account when it differs from the stored one
			if (!session.getUserName().equals(strUserName) || !session.getPassword().equals(strPassWord) || !session.getDomain().equals(strDomain))
			{
				session.setDomain(strDomain);
				session.setUserName(strUserName);
				session.setPassword(strPassWord);
				session.setDeviceId(strDeviceID);
				session.setAuthToken("");
				session.save();
			}
			
			// Load the root node
			addFragment(CloudDiskFileExplorerFragment.newInstanceForFolder("", ".."), makeFragmentTag(""), false, false);
		}
		else
		{
			// Restores the tag so onSortChanged can find the shown fragment.
			activeFragmentTag = savedInstanceState.getString(BUNDLE_ACTIVE_FRAGMENT_TAG);
			fromApp = savedInstanceState.getInt(BUNDLE_FROM_APP);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared selection when the activity finishes, so the next launch starts empty;
		// a recreation keeps it.
		if (isFinishing()) {
			CloudCache.getInstance().getSelectedItems().clear();
		}
		RequestManager.getInstance(this).release();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.actionDone)
		{
			// The error callback or onCancel hides this again.
			progressBar.setVisibility(View.VISIBLE);
			loadCloudList();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Build fragment tag by path and remember it as the active one
	 *
	 * @return String
	 */
	private String makeFragmentTag(String path)
	{
		// Example: path "Docs" gives "FRAGMENT_FILE_EXPLORER_Docs". Every call also marks the tag
		// as active before the fragment is committed.
		activeFragmentTag = String.format(Locale.ENGLISH, "FRAGMENT_FILE_EXPLORER_%s", path);
		return activeFragmentTag;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_ACTIVE_FRAGMENT_TAG, activeFragmentTag);
		outState.putInt(BUNDLE_FROM_APP, fromApp);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs again a task that onStop stopped before it handed over its result.
		if (task != null && task.stopped) {
			task.start();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the background task, which onStart runs again, and drops pending list requests
		// once the screen is no longer visible.
		if (task != null) {
			task.stop();
		}
		RequestManager.getInstance(this).getRequestQueue().cancelAll("CloudDiskFileExplorer");
	}
	
	@Override
	public void onSortChanged()
	{
		// Reload current fragment
		CloudDiskFileExplorerFragment fragment = (CloudDiskFileExplorerFragment) getSupportFragmentManager().findFragmentByTag(activeFragmentTag);
		if (fragment != null) {
			fragment.refresh();
		}
	}

	/**
	 * タイプ
	 *
	 */
	public enum AppType
	{
		/**
		 * getValue is what goes into the intent extra; a missing extra decodes to UNKNOWN.
		 */
		UNKNOWN(0),
		MESSENGER(1),
		GROUPWARE(2),
		MAIL(3);
		
		AppType(final int value)
		{
			this.value = value;
		}
		private final int value;
		public int getValue()
		{
			return value;
		}
	}
	
	/**
	 * Processes the loaded items on a background thread and then returns them,
	 * or asks for the expiry settings when called from the mail app.
	 */
		private static class ThumbnailTask implements Runnable
		{
			private boolean running;
			/** Set when stop came before the result was handed over, so onStart runs the task again. */
			private boolean stopped;
			private Thread thread;
			private final ArrayList<CloudItem> items;
			private final WeakReference<CloudDiskFileExplorer> explorerRef;

			public ThumbnailTask(CloudDiskFileExplorer explorer, ArrayList<CloudItem> items)
			{
				this.explorerRef = new WeakReference<>(explorer);
				this.items = items;
			}

			private String processItem(Context context, CloudItem item)
			{
				// Only the file type is checked; no data is produced
				isImage(item.getFileName());
				return "";
			}

			/**
			 * Synchronized with stop so running and thread change together. running is set before
			 * the thread starts, so another onResponse does not start a second thread.
			 */
			private synchronized void start()
			{
				running = true;
				try {
					thread = new Thread(this);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private synchronized void stop()
			{
				stopped = running;
				running = false;
				try {
					if (thread != null) {
						thread.interrupt();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void run()
			{
				// Taken once so the item loop and the UI post use the same instance.
				final CloudDiskFileExplorer activity = explorerRef.get();
				if (activity != null) {
					for (CloudItem item : items) {
						// stop interrupts this thread; the run ends here without a result.
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						final String encodeData = processItem(activity, item);
						item.setEncodedData(encodeData);
					}
				}
				// setResult, finish and the dialog are run on the UI thread, and only while the
				// task is still running there: after stop, whose state is then saved, nothing is
				// handed over.
				if (activity != null) {
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!running) {
								return;
							}
							running = false;
							// From mail, the items go to ExpiredCloudDiskDialog for expiry
							// settings. Otherwise the activity finishes with only BUNDLE_RESULT
							// set.
							if(activity.fromApp == AppType.MAIL.getValue()){
								final Bundle args = new Bundle();
								args.putParcelableArrayList("BUNDLE_KEY_CLOUD_ITEM_LIST", items);

								ExpiredCloudDiskDialog.newInstance(args).show(activity.getSupportFragmentManager(), "TAG_DIALOG_SET_EXPIRED");
							}else {
								final Intent data = new Intent();
								data.putExtra(CloudDiskFileExplorer.BUNDLE_RESULT, items);

								// セットの結果
								activity.setResult(Activity.RESULT_OK, data);
								activity.finish();
							}
						}
					});
				}
			}

			/**
			 * @return true if image, false for video and other files.
			 */
			private static boolean isImage(String path)
			{
				// Takes the text after the last dot, lower-cased; "IMG.JPG" gives "jpg". With no
				// dot, lastIndexOf is -1, so the whole name is used. A null path throws.
				final String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);

				if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
					return true;
				} else if (ext.equals("mp4") || ext.equals("flv") || ext.equals("mov") || ext.equals("3gp") || ext.equals("mkv") || ext.equals("webm")) {
					return false;
				}
				return false;
			}
		}

}
