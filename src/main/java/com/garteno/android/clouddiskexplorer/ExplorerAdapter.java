/*
 * Shows a list of cloud folders and files, built from an ItemList that `updateData` either
 * replaces or appends to before it calls `notifyDataSetChanged`. `getView` asks `getItemViewType`
 * for the row's type and sends folders (type 0) to `bindFolderView` and all other items (type 1)
 * to `bindFileView`. Each bind method reuses the recycled row through the `ViewHolder` stored in
 * its tag. Taps on a row's container go to the `OnItemClickListener`. File rows also mirror the
 * selection kept in `CloudCache`, and they load a thumbnail by posting a request that carries the
 * session id from `SessionStore`.
 */
package com.garteno.android.clouddiskexplorer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.lib.httpclient.toolbox.postimageloader.PostNetworkImageView;

import java.text.DecimalFormat;
import java.util.Locale;

import app.core.CloudCache;
import app.core.CloudItem;
import app.core.DrawableIds;
import app.core.FileIcons;
import app.core.FileItem;
import app.core.FolderItem;
import app.core.ItemList;
import app.core.LayoutIds;
import app.core.RequestManager;
import app.core.SessionStore;
import app.core.ViewIds;

public class ExplorerAdapter extends BaseAdapter {
	private Context context;
	private OnItemClickListener itemClickListener;
	private ItemList items;

	/**
	 * Grouping pattern with up to three fraction digits, used by `formatSize`; for example 1234567
	 * formats as "1,234,567".
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat(
			"###,###.###");
	/**
	 * Same grouping but with at most two fraction digits; for example 1234.5678 formats as
	 * "1,234.57".
	 */
	public static final DecimalFormat shortNumberFormat = new DecimalFormat(
			"###,###.##");

	/**
	 * When true, folder rows hide their size and date; file rows ignore this flag.
	 */
	private boolean hideInfo;

	public ExplorerAdapter(Context context,
			OnItemClickListener itemClickListener, boolean hideInfo) {
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.hideInfo = hideInfo;
	}

	/**
	 * Returns the lower-cased text after the last dot. For example, "photo.JPG" gives "jpg" and
	 * "a.tar.gz" gives "gz", while "name." gives "". Null, empty or dot-less names give "".
	 */
	public static String getFileExtension(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}

		int startIndex = fileName.lastIndexOf(".");
		if (startIndex < 0) {
			return "";
		}

		return fileName.substring(startIndex + 1).toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Treats the input as a byte count, divides it by 1024 with integer division and never shows
	 * less than 1. For example, "5000" gives 5000/1024=4, so "4 KB", and "500" gives 0, which is
	 * raised to "1 KB". Null, empty or unparsable input also yields "1 KB".
	 */
	public static String formatSize(String stringSize) {
		long size = 1;

		if (stringSize != null && !stringSize.equals("")) {
			try {
				size = Long.parseLong(stringSize) / 1024;
				if (size == 0) {
					size = 1;
				}
			} catch (Exception e) {
				size = 1;
			}
		}

		return numberFormat.format(size) + " KB";
	}

	/**
	 * Reads only the first eight characters, as four-digit year, two-digit month and two-digit
	 * day, of a 14-character stamp and prints them as "yyyy.MM.dd". The last six characters are
	 * ignored, and any other length gives "". A non-digit among the first eight would make
	 * `parseInt` throw, and nothing here catches it.
	 */
	private static String formatDate(String stringDate) {
		if (stringDate != null && !stringDate.equals("")
				&& stringDate.length() == 14) {
			int year = Integer.parseInt(stringDate.substring(0, 4));
			int month = Integer.parseInt(stringDate.substring(4, 6));
			int day = Integer.parseInt(stringDate.substring(6, 8));
			return String.format(Locale.ENGLISH, "%04d.%02d.%02d", year, month, day);
		}

		return "";
	}

	/**
	 * Binds a file row. It inflates `list_item_file` only when there is no recycled row, so every
	 * field must be reset on each call.
	 */
	private View bindFileView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					LayoutIds.list_item_file,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CloudItem item = items.get(position);

		// Only items that are not `FolderItem` reach this method, so the cast relies on each of
		// them being a `FileItem`.
		final FileItem fileItem = (FileItem) item;

		// Visibility is set both ways because a recycled row may still carry the previous item's
		// state.
		holder.checkBox.setVisibility(CloudItem.isCheckable(item)
				? View.VISIBLE : View.GONE);

		// The checked state is recomputed from the shared selection in `CloudCache` on every bind
		// instead of being stored in the row.
		holder.checkBox
				.setChecked(CloudCache.getInstance().getSelectedItems().contains(item));

		// The click listener is replaced on every bind so that a recycled row reports its current
		// item, not the one it first showed.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(item);
				}
			}
		});

		holder.nameText.setText(fileItem.name);
		holder.sizeText.setText(formatSize(fileItem.size));
		holder.dateText.setText(formatDate(fileItem.date));

		// Thumbnail request body posted to the cloud XML endpoint
		String postData = String
				.format("<XML><THUMBNAIL SESSION =\"%s\" ><KEY>%s</KEY></THUMBNAIL></XML>",
						SessionStore
								.getInstance(context)
								.getSessionId(),
						item.key);

		// Every thumbnail goes to the same endpoint on the session's host. The POST body built
		// above, which carries the item key, tells one request from another.
		String url = String.format(Locale.ENGLISH, "https://%s/cgi-bin/cloudXml.cgi",
				SessionStore
						.getInstance(context)
						.getHost());

		// The extension-based icon serves as both the placeholder and the error image, so a failed
		// thumbnail still shows the file type.
		int resId = FileIcons
				.getIconResId(getFileExtension(fileItem.name));

		holder.thumbnail.setDefaultImageResId(resId);
		holder.thumbnail.setErrorImageResId(resId);

		// The loader from `RequestManager` performs the POST; `item.key` is passed along with the
		// URL and body.
		holder.thumbnail.setImageUrl(url, "", postData, item.key, RequestManager
				.getInstance(context).getImageLoader());

		return convertView;
	}

	/**
	 * Binds a folder row from the `list_item_folder` layout, using the same holder-reuse pattern
	 * as file rows.
	 */
	private View bindFolderView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					LayoutIds.list_item_folder,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CloudItem item = items.get(position);
		final FolderItem folderItem = (FolderItem) item;

		// Maps the folder type string to an icon; any unlisted type falls back to the "my" folder
		// icon.
		String folderType = folderItem.getFolderType();

		if (folderType.equals("CLOUD")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_cloud);
		} else if (folderType.equals("MY")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_my);
		} else if (folderType.equals("COMPANY")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_company);
		} else if (folderType.equals("PUBLIC")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_public);
		} else if (folderType.equals("TRASH")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_trash);
		} else if (folderType.equals("GUEST")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_guest);
		} else if (folderType.equals("NOTIFICATION")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_notification);
		} else if (folderType.equals("FAVORITE")) {
			holder.icon.setImageResource(DrawableIds.icon_folder_favorite);
		} else {
			holder.icon.setImageResource(DrawableIds.icon_folder_my);
		}

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(item);
				}
			}
		});

		holder.nameText.setText(folderItem.name);
		holder.sizeText.setText(formatSize(folderItem.size));
		holder.dateText.setText(formatDate(folderItem.date));

		// Both visibilities are set each time because recycled folder rows are shared whether or
		// not info is hidden.
		holder.sizeText.setVisibility((hideInfo) ? View.GONE : View.VISIBLE);
		holder.dateText.setVisibility((hideInfo) ? View.GONE : View.VISIBLE);

		return convertView;
	}

	/**
	 * With `LOAD_MORE`, each new item is appended to the list already held, which changes that
	 * ItemList in place; if nothing is held yet, the given list is adopted. Any other load type
	 * replaces the list outright. The final notify makes the ListView query the count and views
	 * again.
	 */
	public void updateData(ItemList items,
			CloudDiskFileExplorerFragment.LoadType loadType) {
		if (loadType.equals(CloudDiskFileExplorerFragment.LoadType.LOAD_MORE)) {
			if (this.items == null) {
				this.items = items;
			} else {
				for (int i = 0; i < items
						.getItems().size(); i++) {
					this.items.add(items
							.get(i));
				}
			}
		} else {
			this.items = items;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first `updateData` there is no list, so zero rows are shown.
		return (items == null) ? 0
				: items
				.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null || items
				.getItems() == null) {
			return null;
		}

		return items
				.getItems()
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids do not stay with an item when the list changes.
		return position;
	}

	/**
	 * This must match the two values returned by `getItemViewType`, so the ListView keeps a
	 * separate recycle pool for each layout and never hands a folder row to `bindFileView`.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CloudItem item = items.get(position);
		if (item instanceof FolderItem)
			return 0;
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		if (viewType == 0)
			return bindFolderView(position, convertView, parent);
		else if (viewType == 1)
			return bindFileView(position, convertView, parent);

		return null;
	}

	public interface OnItemClickListener {
		void onItemClick(CloudItem item);
	}

	/**
	 * Both row layouts share this holder. `findViewById` yields null for ids a layout lacks, so
	 * each bind method touches only the fields its own layout provides.
	 */
	public static class ViewHolder {
		TextView nameText;
		TextView dateText;
		TextView sizeText;
		CheckBox checkBox;
		PostNetworkImageView thumbnail;
		ImageView icon;
		ViewGroup container;

		public ViewHolder(View convertView) {
			this.nameText = convertView
					.findViewById(ViewIds.text_name);

			this.dateText = convertView
					.findViewById(ViewIds.text_date);

			this.sizeText = convertView
					.findViewById(ViewIds.text_size);

			this.checkBox = convertView
					.findViewById(ViewIds.check_box);

			this.container = convertView
					.findViewById(ViewIds.item_container);

			this.thumbnail = convertView
					.findViewById(ViewIds.image_thumbnail);

			this.icon = convertView
					.findViewById(ViewIds.image_icon);
		}
	}
}
