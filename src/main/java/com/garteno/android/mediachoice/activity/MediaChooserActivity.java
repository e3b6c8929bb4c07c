/*
 * Lets the user pick image or video files from the device gallery and returns their paths to the
 * caller. onCreate adds a bucket list fragment, chosen from the intent's MIME type. Choosing a
 * bucket through the Callback methods stacks a grid fragment tagged "tag_child_fragment" on top of
 * that list. The save menu item reads the selected files from that grid and finishes with them in
 * the "files" extra. updateTitle shows a count in the toolbar title, and going back resets it to
 * none.
 */
package com.garteno.android.mediachoice.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import common.BucketEntry;
import common.ImageBucketsFragment;
import common.ImageGridFragment;
import common.MediaFragment;
import common.R;
import common.VideoBucketsFragment;
import common.VideoGridFragment;

public class MediaChooserActivity extends AppCompatActivity implements ImageBucketsFragment.Callback, VideoBucketsFragment.Callback {
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the back stack pops, passing zero drops any count suffix from the title.
		updateTitle(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_media_chooser);
		
		setTitle(R.string.groupware_gallery);
		
		Toolbar toolbar = findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		// Uses the theme's up arrow as the navigation icon; clicks go to onBackPressed, so they
		// pop an open grid the same way the back key does.
		toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		MediaFragment f = null;
		
		if (isImageIntent()) {
			// When the activity is recreated, the fragment manager already holds "tag_fragment",
			// so returning here avoids adding a second bucket list; the toolbar setup above still
			// runs each time.
			if (getSupportFragmentManager().findFragmentByTag("tag_fragment") != null) {
				return;
			}
			f = new ImageBucketsFragment();
		} else {
			if (getSupportFragmentManager().findFragmentByTag("tag_fragment") != null) {
				return;
			}
			f = new VideoBucketsFragment();
		}
		
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, f, "tag_fragment").commit();
	}
	
	private boolean isImageIntent() {
		String type = getIntent().getType();
		return (TextUtils.isEmpty(type) || type.contains("image"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_media_chooser, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.mnu_save) {
			// Only a grid fragment carries this tag, so with no grid open the result is
			// RESULT_CANCELED.
			Fragment f = getSupportFragmentManager().findFragmentByTag("tag_child_fragment");
			
			if (f != null && f instanceof ImageGridFragment) {
				ImageGridFragment fragment = (ImageGridFragment)f;
				// The selected paths are put into the launching intent itself, which is then
				// handed back as the result.
				Intent data = getIntent();
				data.putStringArrayListExtra("files", fragment.getSelectedFiles());
				setResult(RESULT_OK, data);
			} else if (f != null && f instanceof VideoGridFragment) {
				VideoGridFragment fragment = (VideoGridFragment)f;
				Intent data = getIntent();
				data.putStringArrayListExtra("files", fragment.getSelectedFiles());
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void openBucket(BucketEntry entry) {
		ImageGridFragment fragment = new ImageGridFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("bucket_entry", entry);
		fragment.setArguments(args);
		
		// Using add rather than replace keeps the bucket list underneath, and the back stack entry
		// lets back remove only the grid.
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment,  "tag_child_fragment").addToBackStack(null).commit();
	}

	@Override
	public void openBucketDetail(BucketEntry entry) {
		VideoGridFragment fragment = new VideoGridFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("bucket_entry", entry);
		fragment.setArguments(args);
		
		getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment,  "tag_child_fragment").addToBackStack(null).commit();
	}
	
	public void updateTitle(int count) {
		StringBuilder title = new StringBuilder(getString(R.string.groupware_gallery));
		
		if (count > 0) {
			// Example: a count of 3 gives " (3)", so the title reads the gallery name followed by
			// " (3)", with that suffix colored yellow; a count of zero or less shows the plain
			// name.
			String suffix = String.format(Locale.ENGLISH, " (%d)", count);
			
			title.append(suffix);
			
			SpannableString spannable = new SpannableString(title);
			
			int startIndex = title.indexOf(suffix);
			spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), startIndex, startIndex+suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			setTitle(spannable);
		} else {
			setTitle(title);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only request code 1 with exactly one granted result triggers a reload; any other code or
		// a denial shows the message and closes the chooser.
		if (requestCode == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment f : fragments) {
					// Reloads each visible media fragment, so it can read media
					// now that permission is granted.
					if (f != null && f.isVisible() && f instanceof MediaFragment) {
						MediaFragment mediaFragment = (MediaFragment)f;
						
						mediaFragment.reload();
					}
				}
			}
			
		} else {
			Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
