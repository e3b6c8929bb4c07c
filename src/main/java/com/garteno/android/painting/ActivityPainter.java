/*
 * Hosts a drawing editor for a note image. A PaintingFragment tagged "painting" does the drawing,
 * while this activity owns the toolbar, the bottom tool buttons, the pen, color and memo popups,
 * saving and exit confirmation. Each popup callback and each button looks the fragment up by tag
 * and forwards the action to it. Saving needs storage permission; it writes a PNG beside the note
 * path and, when launched from another app, returns that path and finishes. Confirmation dialogs
 * share the tag "d" and report back through onDialogResult by request code.
 */
package com.garteno.android.painting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.android.painting.views.SwipeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import common.BaseActivity;
import common.ColorPopup;
import common.ConfirmDialog;
import common.FileInfo;
import common.FileNameGenerator;
import common.MemoPopup;
import common.OnDialogResultListener;
import common.PaintingResult;
import common.PenPopup;
import common.ResourceCleaner;

public class ActivityPainter extends BaseActivity implements View.OnClickListener, PaintingFragment.Callback, OnDialogResultListener, ColorPopup.Listener, PenPopup.Listener, MemoPopup.Listener {
	public RelativeLayout containerLayout;
	private PenPopup penPopup;
	private ColorPopup colorPopup;

	private MemoPopup memoPopup;
	
	/**
	 * Folder comes from the "p" extra and an existing file from "file"; when filePath is null,
	 * save names a new file inside folderPath.
	 */
	private String folderPath;
	private String filePath;
	private String virtualName;
	/**
	 * Optional page list and current index, used only for the page badge.
	 */
	private ArrayList<String> fileList;
	private int fileIndex;
	
	private boolean insertRequested;
	private boolean fromOtherApp;
	/**
	 * Stops a second save from starting while one is under way; it is reset when the options menu
	 * is created.
	 */
	private boolean saving = false;
	public SwipeImageView previewImage;
	private TextView pageStateText;
	
	/**
	 * The bottom tool button currently shown as selected; onClick clears its selection when
	 * another tool takes over.
	 */
	private View selectedTool;

	@Override
	public void onPaintChanged(Paint paint) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		// Returns silently when the fragment isn't attached, so popup changes made before then are
		// dropped.
		if (painting != null) {
			painting.setPaint(paint);
		}
	}

	@Override
	public void onPaintWidthChanged(Paint paint, int width) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		if (painting != null) {
			painting.setPaint(paint, width);
		}
	}

	@Override
	public void onPaintApplied(Paint paint) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		if (painting != null) {
			painting.applyPaint(paint);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for every back key event, down and up alike, so any earlier dialog tagged "d" is
		// removed before a new one is shown, keeping only one on screen. An unapplied edit asks
		// whether to apply it (code 2); otherwise a modified drawing asks whether to exit (code
		// 1); an unmodified one lets the key pass through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");

			if (painting.hasPendingEdit()) {
				DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag("d");
				
				if (dialog != null) {
					getSupportFragmentManager().beginTransaction().remove(dialog).commit();
				}
			
				ConfirmDialog.newInstance(R.string.dialog_confirm_title, R.string.painting_apply_msg, 2).show(getSupportFragmentManager(), "d");
				
				return true;
			} else if (painting.isModified()) {
				DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag("d");
				
				if (dialog != null) {
					getSupportFragmentManager().beginTransaction().remove(dialog).commit();
				}
				
				ConfirmDialog.newInstance(R.string.note_dialog_exit_title, R.string.note_dialog_exit_msg, 1).show(getSupportFragmentManager(), "d");
				
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		folderPath = getIntent().getStringExtra("p");
		filePath = getIntent().getStringExtra("file");
		insertRequested = getIntent().getBooleanExtra("ir", false);
		fromOtherApp = getIntent().getBooleanExtra("another_app", false);
		virtualName = getIntent().getStringExtra("key_virtual_name");
		fileList = getIntent().getStringArrayListExtra("file_list");
		fileIndex = getIntent().getIntExtra("file_index", 0);
		
		// Another app gets the fixed note name as title; an existing file shows its parent folder
		// name, e.g. "/a/b/c.hbr" gives "b"; otherwise the folder name is used, if there is one.
		if (!fromOtherApp) {
			if (filePath == null) {
				if (folderPath != null) {
					File folder = new File(folderPath);
					
					setTitle(folder.getName());
				}
			} else {
				File file = new File(filePath);
				
				setTitle(file.getParentFile().getName());
			}
		} else {
			setTitle(getString(R.string.note_name));
		}
		
		
		// Sensor portrait, which allows either portrait direction, needs API 9; older devices are
		// fixed to plain portrait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.painter_activity_layout);
		
		pageStateText = findViewById(R.id.tv_page_state);
		containerLayout = findViewById(R.id.container);
		previewImage = findViewById(R.id.imv_preview);
		
		PaintingFragment painting = PaintingFragment.newInstance(filePath, virtualName);
		painting.setEditable(true);
		
		// Using replace rather than add leaves the frame with exactly one painting fragment under
		// the tag that every other method looks up.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, painting, "painting").commit();
		 
		Toolbar toolbar = findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		View bottomPen = findViewById(R.id.btBottomPen);
		bottomPen.setOnClickListener(this);
		// The pen starts as the selected tool and is recorded, so the first tool switch can clear
		// it.
		bottomPen.setSelected(true);
		selectedTool = bottomPen;
		
		View bottomMemo = findViewById(R.id.btBottomMemo);
		bottomMemo.setOnClickListener(this);
		bottomMemo.setSelected(false);
		
		View bottomUndo = findViewById(R.id.btBottomUndo);
		bottomUndo.setOnClickListener(this);
		bottomUndo.setSelected(false);
		
		View bottomAddImage = findViewById(R.id.btBottomAddImage);
		bottomAddImage.setOnClickListener(this);
		bottomAddImage.setSelected(false);
		
		initPopups();
		showPageState();
	}
	
	private void initPopups() {
		penPopup = new PenPopup(this);
		penPopup.setListener(this);
		
		colorPopup = new ColorPopup(this);
		colorPopup.setListener(this);
		
		memoPopup = new MemoPopup(this);
		memoPopup.setListener(this);
	}
	
	private void showPageState() {
		// With no page list the badge stays hidden.
		if (fileList == null || fileList.size() == 0) {
			pageStateText.setVisibility(View.GONE);
			return;
		}
		
		// Shows the index against the last index, e.g. index 2 in a list of 5 reads "(2/4)"; the
		// badge then fades out over one second and hides.
		pageStateText.setText(String.format(Locale.ENGLISH, "(%d/%d)", fileIndex, fileList.size()-1));
		Animation animation = new AlphaAnimation(1.0f, 0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				pageStateText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pageStateText.setVisibility(View.GONE);
			}
		});
		pageStateText.startAnimation(animation);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Recreating the menu clears the save guard so that a later save can run.
		saving = false;
		getMenuInflater().inflate(R.menu.painter_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		if (painting != null) {
			// The fragment adjusts menu items for its current state before the menu is shown.
			painting.prepareMenu(menu);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		// An unmodified drawing closes at once; a modified one asks first, and a positive answer
		// to code 1 reaches super.onBackPressed through onDialogResult, skipping this check.
		if (painting.isModified()) {
			DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag("d");
			if (dialog != null) {
				getSupportFragmentManager().beginTransaction().remove(dialog).commit();
			}
			
			ConfirmDialog.newInstance(R.string.note_dialog_exit_title, R.string.note_dialog_exit_msg, 1).show(getSupportFragmentManager(), "d");
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.mnu_Save) {
			// Without storage permission, saving waits for request code 1, whose grant calls
			// saveChanges again.
			if (hasPermission()) {
				saveChanges();
			} else {
				requestPermission(1);
			}
		} else if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void saveChanges() {
		// An insert request always asks before replacing; the save itself then happens in
		// onDialogResult for code 11114, not here.
		if (insertRequested) {
			showReplaceConfirm();
		} else {
			if (saving == false) {
				saving = true;
				PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
				// Nothing is written when the drawing is unchanged, and the guard is released
				// right away; after a real save the guard stays set until onCreateOptionsMenu
				// runs.
				if (painting != null && painting.isModified()) {
					if (filePath != null) {
						saveToPath(filePath, false);						
					} else {
						// A new file uses the virtual name if one was passed, otherwise a
						// generated name; saveToPath then places it in folderPath.
						String file = !TextUtils.isEmpty(virtualName) ? virtualName : FileNameGenerator.generate();
						saveToPath(file, true);
					}
				} else {
					saving = false;
				}
			}
		}
	}
	
	private void saveToPath(String filename, boolean appendFolderPath) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		if (painting != null) {
			if (appendFolderPath) {
				// For example, folderPath "/notes" and the name "a" give "/notes/a.hbr".
				filename = folderPath + "/" + filename + ".hbr";
			}
			
			FileInfo fileInfo = new FileInfo(filename);
			
			// The image is saved as a PNG in the same folder, named from FileInfo's base name.
			String imagePath = fileInfo.getParentPath() + "/" + fileInfo.getBaseName() + ".png";
			
			painting.save(imagePath);
			
			// For a caller app, the PNG path is returned in a PaintingResult under "r" and the
			// activity finishes.
			if (fromOtherApp) {
				PaintingResult result = new PaintingResult();
				result.setPath(imagePath);
				returnResult(result);
			}
		}
	}
	
	// Request codes: 1 = exit confirmation, 11114 = replace confirmation
	@Override
	public void onDialogResult(boolean isPositive, int requestcode) {
		if (isPositive) {
			switch (requestcode) {
			case 1:
				// Calls the base onBackPressed so that this class's modified-drawing check doesn't
				// ask a second time.
				super.onBackPressed();
				break;
			default:
				break;
			}
			if (requestcode == 11114) {
				PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
				
				// Mirrors saveChanges but takes the fragment's own file name, falling back to the
				// current time in milliseconds as text when it has none.
				if (painting != null && painting.isModified()) {
					if (filePath != null) {
						saveToPath(filePath, false);						
					} else {
						String filename = painting.getFileName();
						
						if (filename == null) {
							filename = "" + System.currentTimeMillis();
						}
						
						saveToPath(filename, true);
					}
				}
			}
		}
	}
	
	private void showReplaceConfirm() {
		DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag("d");
		
		if (dialog != null) {
			getSupportFragmentManager().beginTransaction().remove(dialog).commit();
		}
		
		ConfirmDialog.newInstance(R.string.dialog_confirm_title, R.string.note_replace_confirm_msg, 11114).show(getSupportFragmentManager(), "d");
	}
	
	private void returnResult(PaintingResult result) {
		Intent data = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("r", result);
		data.putExtras(bundle);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	public boolean isAnotherApp(){
		return fromOtherApp;
	}

	// Request codes: 1 = save, 2 = add image
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// A grant resumes the pending action; a denial for code 1 or 2 only shows the message
			// and keeps the editor open.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveChanges();
				return;
			}
		} else if (requestCode == 2) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
				painting.addImage(null);
				return;
			}
		} else {
			// Any other request code shows the message and closes the editor.
			showMessage(R.string.alert_permission_granted);
			finish();
			return;
		}
		
		showMessage(R.string.alert_permission_granted);
	}

	@Override
	public int getPenSize() {
		// The popups are null until initPopups runs, so this returns 0 here and the paint getters
		// return null.
		if (penPopup != null) {
			return penPopup.getSize();
		}
		
		return 0;
	}

	@Override
	public Paint getPenPaint() {
		if (penPopup != null) {
			return penPopup.getPaint();
		}
		
		return null;
	}

	public Paint getBrushPaint() {
		if (colorPopup != null) {
			return colorPopup.getPaint();
		}
		
		return null;
	}

	@Override
	public void clearPainting() {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		if (painting != null) {
			painting.clear();
		}
	}

	@Override
	public void onClick(View button) {
		PaintingFragment painting = (PaintingFragment)getSupportFragmentManager().findFragmentByTag("painting");
		
		int buttonId = button.getId();
		
		// Tool buttons select the mode in the fragment, open their popup and take over the
		// selected state; they fall through to record selectedTool at the end.
		if (buttonId == R.id.btPen) {
			painting.selectPen(button);
			penPopup.show(button);
			
			button.setSelected(true);
			if (selectedTool != null && selectedTool != button) {
				selectedTool.setSelected(false);
			}
		}  else if (buttonId == R.id.btBottomUndo) {
			painting.undo(button);
			return;
		} else if (buttonId == R.id.btBottomPen) {
			painting.selectPen(button);
			penPopup.show(button);
			
			button.setSelected(true);
			if (selectedTool != null && selectedTool != button) {
				selectedTool.setSelected(false);
			}
		} else if (buttonId == R.id.btBottomMemo) {
			painting.selectMemo(button);
			memoPopup.show(button);
			
			button.setSelected(true);
			if (selectedTool != null && selectedTool != button) {
				selectedTool.setSelected(false);
			}
		} else if (buttonId == R.id.btBottomAddImage) {
			// Adding an image needs storage permission; request code 2 retries the add when
			// permission is granted.
			if (hasPermission()) {
				painting.addImage(null);
			} else {
				requestPermission(2);
			}
			return;
		} else {
			return;
		}
		
		selectedTool = button;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only the showing popup is laid out again for the new configuration, with the pen popup
		// checked first.
		if (penPopup.isShowing()) {
			penPopup.relayout();
		} else if (memoPopup.isShowing()) {
			memoPopup.relayout();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases this activity's resources before the base teardown runs.
		ResourceCleaner.release(this);
		super.onDestroy();
	}
}
