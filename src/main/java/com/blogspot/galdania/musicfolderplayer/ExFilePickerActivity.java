/*
 * Shows a folder browser that starts at the filesystem root and lists only directories, because
 * s_choiceType is fixed at 2. The first listing of the root shows only the folders named in
 * allowFolder. Tapping a directory opens it. A long press starts multi-choice mode, which collects
 * bare names in mSelected. complete then writes their absolute paths into the shared
 * selected-folder list held by AppCommon and finishes with RESULT_OK. readDirectory refills
 * mFilesList, and sort orders it, puts the parent first as an UP row and refreshes
 * FilesListAdapter, which reads mFilesList directly. A static helper parses df output to find a
 * card mount path.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ExFilePickerActivity extends Activity implements View.OnLongClickListener {

	private final boolean DEBUG = false;
	private final String LOGTAG = "ExFilePicker";

	/**
	 * Fixed in onCreate: single selection off, choice type 2 (directories only), sort type 0 (the
	 * default comparator branch). s_filterExclude is never assigned in this class, so its
	 * exclusion check always sees null and is skipped.
	 */
	private boolean s_onlyOneItem = false;
	private boolean s_certainlyChoice;
	private int s_choiceType;
	private int s_sortType;
	private List<String> s_filterListed;
	private List<String> s_filterExclude;
	private TextView header_title;
	private View emptyView;

	/**
	 * Used only by ThumbnailLoader to decide whether to query MediaStore video or image
	 * thumbnails.
	 */
	private final String[] videoExtensions = { "avi", "mp4", "3gp", "mov" };
	private final String[] imagesExtensions = { "jpeg", "jpg", "png", "gif", "bmp", "wbmp" };
	/**
	 * Directory names kept at the root when readDirectory is called with isDirFilter true.
	 */
	private final String[] allowFolder = { "mnt", "sdcard", "storage" };
	private List<String> mAllowFolder;

	/**
	 * Adapter backing list; when mIsEnableUp is true, index 0 is the parent directory shown as UP.
	 */
	private ArrayList<File> mFilesList = new ArrayList<File>();
	private File currentDirectory;
	/**
	 * Holds names relative to currentDirectory, not paths; complete joins them to the directory
	 * path.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private AbsListView mAbsListView;
	private boolean isMultiChoice = false;
	private boolean mIsEnableUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so theme attributes such as main_title and
		// list_select resolve when rows are coloured.
		AppCommon.getContext().onActivityCreateSetTheme(this);

		s_filterListed = new ArrayList<String>(Arrays.asList(MediaPlaybackService.audioExtensions));
		mAllowFolder = new ArrayList<String>(Arrays.asList(allowFolder));
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_activity_folder);

		// Set ChoiceType & OutputType
		Intent data = getIntent();
		// When true, leaving without a selection asks for confirmation instead of finishing
		// silently.
		s_certainlyChoice = data.getBooleanExtra("CertainlyChoice", false);
		s_onlyOneItem = false;
		s_choiceType = 2;
		s_sortType = 0;

		// Must run before readDirectory, because sort calls notifyDataSetChanged on mAbsListView's
		// adapter and would fail on a null view.
		setAbsListView();
		showSecondHeader(false);

		// The browser always starts at the root directory.
		File dir = null;

		if (dir == null) {
			dir = new File("/");
		}

		// isDirFilter is true only here; returning to the root later with Back or UP passes false
		// and lists every root directory.
		readDirectory(dir, true);
		// header_title is bound only after the first readDirectory call, so updateTitle is called
		// here and not inside readDirectory.
		header_title = (TextView) findViewById(R.id.title);
		updateTitle();

		ImageButton cancel2 = (ImageButton) findViewById(R.id.menu_cancel2);
		cancel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (s_certainlyChoice)
					showMsgCertainlyChoice(true);
				else {
					mSelected.clear();
					complete(false);
				}
			}
		});
		cancel2.setOnLongClickListener(this);
		
		ImageButton cancel = (ImageButton) findViewById(R.id.menu_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableMultiChoice();
				showSecondHeader(false);
			}
		});
		cancel.setOnLongClickListener(this);

		ImageButton ok2 = (ImageButton) findViewById(R.id.menu_ok2);
		ok2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a selection, OK only leaves multi-choice mode and nothing is returned.
				if (mSelected.size() > 0)
					complete(false);
				else
					disableMultiChoice();
			}
		});
		ok2.setOnLongClickListener(this);
		
		// Shows the non-cancelable intro dialog each time the activity is created; its OK button
		// only dismisses it.
		showMsgCertainlyChoice(false);
	}

	@Override
	public boolean onLongClick(View v) {
		Toast toast = Toast.makeText(this, v.getContentDescription(), Toast.LENGTH_SHORT);
		// Places the hint under the button: x is its left edge and y is one and a half times its
		// bottom, with integer division (for example, bottom 40 gives y 60).
		toast.setGravity(Gravity.TOP | Gravity.LEFT, v.getLeft(), v.getBottom() + v.getBottom() / 2);
		toast.show();
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of Back are consumed, but the code acts only on ACTION_UP,
		// so one press does one step.
		boolean handled = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (isMultiChoice) {
					disableMultiChoice();
				} else {
					// A null parent means the browser is at the root, so Back ends the picker
					// instead of going up.
					File parentDirectory = currentDirectory.getParentFile();
					if (parentDirectory == null) {
						// With CertainlyChoice set, leaving the root without a selection needs
						// confirmation in the dialog.
						if (s_certainlyChoice) {
							if (mSelected.size() > 0)
								complete(false);
							else
								showMsgCertainlyChoice(true);
						} else
							complete(false);
					} else {
						readDirectory(parentDirectory, false);
						updateTitle();
					}
				}
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * With true, the dialog's cancel-labelled positive button just dismisses it, and its
	 * ok-labelled negative button calls complete(true), which stores "/" as the only selection.
	 * With false, it shows the informational message.
	 */
	private void showMsgCertainlyChoice(Boolean isFinish) {
		if (isFinish) {
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_flash).setTitle(R.string.FilePickerDlg_title)
					.setMessage(R.string.FilePickerDlg_re_msg)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							complete(true);
						}
					}).create().show();
		} else
			new AlertDialog.Builder(this).setTitle(R.string.FilePickerDlg_title).setMessage(R.string.FilePickerDlg_msg)
					.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
	}

	/**
	 * Long-press in choice type 1 strips folders from mFilesList, so the directory is reread to
	 * restore them; notifyDataSetChanged then clears the checked rows.
	 */
	private void disableMultiChoice() {
		showSecondHeader(false);
		isMultiChoice = false;
		mSelected.clear();
		if (s_choiceType == 1 && !s_onlyOneItem) {
			readDirectory(currentDirectory, false);
		}
		((BaseAdapter) mAbsListView.getAdapter()).notifyDataSetChanged();
	}

	private void showSecondHeader(boolean show) {
		if (show) {
			findViewById(R.id.header1).setVisibility(View.GONE);
			findViewById(R.id.header2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header1).setVisibility(View.VISIBLE);
			findViewById(R.id.header2).setVisibility(View.GONE);
		}
	}

	private void updateTitle() {
		header_title.setText(currentDirectory.getName());
	}

	/**
	 * Replaces the shared list's contents only when there is something to report. For example,
	 * currentDirectory /storage/x with selection "Music" stores "/storage/x/Music". An empty
	 * selection with isEmpty false leaves the shared list as it was, yet still returns RESULT_OK.
	 */
	private void complete(boolean isEmpty) {
		if (isEmpty) {
			ArrayList<String> sel = AppCommon.getContext().getSelectedFolder();
			sel.clear();
			sel.add("/");
		} else if (!mSelected.isEmpty()) {
			String path = currentDirectory.getAbsolutePath();
			ArrayList<String> sel = AppCommon.getContext().getSelectedFolder();
			sel.clear();
			// The root path already ends in a slash, so this avoids a doubled separator.
			if (!path.endsWith("/"))
				path += "/";
			for (String temp : mSelected) {
				sel.add(path + temp);
			}
		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Filters run in order: the root whitelist for directories, the directories-only rule, then
	 * the extension lists for files. listFiles returns null for unreadable paths, which leaves
	 * only the UP row.
	 */
	private void readDirectory(File path, Boolean isDirFilter) {
		currentDirectory = path;
		mFilesList.clear();

		File[] dirs = path.listFiles();
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				if (isDirFilter) {
					if (dirs[i].isDirectory()) {
						if (!mAllowFolder.contains(dirs[i].getName()))
							continue;
					}
				}

				if (s_choiceType == 2) {
					if (!dirs[i].isDirectory())
						continue;
				}
				if (dirs[i].isFile()) {
					String extension = getFileExtension(dirs[i].getName());
					if ((s_filterListed != null && !s_filterListed.contains(extension))
							|| (s_filterExclude != null && s_filterExclude.contains(extension))) {
						continue;
					}
				}
				mFilesList.add(dirs[i]);
			}
		}
		// sort also prepends the UP row and refreshes the adapter, so every readDirectory call
		// updates the view.
		sort();
	}

	/**
	 * Directories always sort before files. Within the same kind, s_sortType picks the order: 1 is
	 * name descending, 2 and 3 are size ascending and descending, 4 and 5 are modified time
	 * ascending and descending, and any other value is name ascending, ignoring case.
	 */
	private void sort() {
		Collections.sort(mFilesList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				int result = -1;

				boolean lhsIsDirectory = lhs.isDirectory();
				boolean rhsIsDirectory = rhs.isDirectory();

				if (lhsIsDirectory && !rhsIsDirectory) {
					result = -1;
				} else if (!lhsIsDirectory && rhsIsDirectory) {
					result = 1;
				} else {
					switch (s_sortType) {
					case 1:
						result = rhs.getName().toLowerCase(Locale.getDefault()).compareTo(lhs
								.getName().toLowerCase(Locale.getDefault()));
						break;
					case 2:
						result = ((Long) lhs.length()).compareTo(rhs.length());
						break;
					case 3:
						result = ((Long) rhs.length()).compareTo(lhs.length());
						break;
					case 4:
						result = ((Long) lhs.lastModified()).compareTo(rhs.lastModified());
						break;
					case 5:
						result = ((Long) rhs.lastModified()).compareTo(lhs.lastModified());
						break;
					default:
						String lhs_name = lhs.getName();
						String rhs_name = rhs.getName();
						// Hidden entries go last unless both are hidden
						if (lhs_name != null && lhs_name.length() > 0 && rhs_name != null && rhs_name.length() > 0
								&& (lhs_name.charAt(0) != '.' || rhs_name.charAt(0) != '.')) {
							if (lhs_name.charAt(0) == '.') {
								result = 1;
								break;
							} else if (rhs_name.charAt(0) == '.') {
								result = -1;
								break;
							}
						}
						result = lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName()
								.toLowerCase(Locale.getDefault()));
						break;
					}
				}

				return result;
			}
		});

		// The parent is inserted after sorting so it stays at index 0 whatever the order; the
		// click handlers and getView rely on mIsEnableUp to treat that row as UP.
		File parentFile = currentDirectory.getParentFile();
		if (parentFile != null) {
			mIsEnableUp = true; // first entry navigates up
			mFilesList.add(0, parentFile);
		} else {
			mIsEnableUp = false;
		}
		((BaseAdapter) mAbsListView.getAdapter()).notifyDataSetChanged();
	}

	private void setMenuItemView() {
	}

	/**
	 * The first call, with mAbsListView still null, picks the list view and hides the grid; each
	 * later call switches to the other view.
	 */
	private void setAbsListView() {
		int last_viewId, cur_viewId;
		if (mAbsListView != null && mAbsListView.getId() != R.id.gridview) {
			last_viewId = R.id.listview;
			cur_viewId = R.id.gridview;
		} else {
			last_viewId = R.id.gridview;
			cur_viewId = R.id.listview;
		}

		mAbsListView = (AbsListView) findViewById(cur_viewId);
		mAbsListView.setEmptyView(emptyView);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				default:
					break;
				}
			}
		};

		FilesListAdapter adapter = new FilesListAdapter(this, listener, R.layout.select_list_item);

		if (cur_viewId == R.id.listview) {
			((ListView) mAbsListView).setAdapter(adapter);
		} else {
			((GridView) mAbsListView).setAdapter(adapter);
		}

		// Multiple choice mode lets setItemChecked keep per-row checked states for the selection.
		mAbsListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// In multi-choice mode, the UP entry is neither selected nor followed.
				if (position < mFilesList.size() && !(isMultiChoice && position == 0 && mIsEnableUp)) {
					File selfile = mFilesList.get(position);
					if (isMultiChoice) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
						// The row's checkbox holds the toggle state; unchecking the last selected
						// row leaves multi-choice mode.
						if (cb.isChecked()) {
							cb.setChecked(false);
							mAbsListView.setItemChecked(position, false);
							mSelected.remove(selfile.getName());
							if (mSelected.isEmpty()) {
								disableMultiChoice();
								showSecondHeader(false);
							}
						} else {
							// In single-item mode the earlier pick is dropped and the rows are
							// redrawn to clear its checkbox.
							if (s_onlyOneItem) {
								mSelected.clear();
								((BaseAdapter) mAbsListView.getAdapter()).notifyDataSetChanged();
							}
							cb.setChecked(true);
							mAbsListView.setItemChecked(position, true);
							mSelected.add(selfile.getName());
						}
					} else if (selfile.isDirectory()) {
						readDirectory(selfile, false);
						updateTitle();
						// Scrolls back to the top, the UP row, after entering a folder.
						mAbsListView.setSelection(0);
					} else {
						// Outside multi-choice mode, tapping a file picks it alone and returns at
						// once.
						mSelected.add(selfile.getName());
						complete(false);
					}
				}
			}
		});

		// With the fixed settings (choice type 2), this condition holds, so long press is always
		// registered.
		if (s_choiceType != 1 || !s_onlyOneItem) {
			mAbsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
					boolean result = false;
					// Only the first long press enters multi-choice mode; later ones return false
					// and leave the event unhandled.
					if (!isMultiChoice) {
						isMultiChoice = true;
						// The UP entry is not selected.
						if (position < mFilesList.size() && !(position == 0 && mIsEnableUp)) {
							File selfile = mFilesList.get(position);
							// In choice type 1, a long-pressed folder starts multi-choice mode
							// without being selected.
							if (s_choiceType == 1 && !selfile.isFile()) {
								// Do nothing;
							} else {
								mSelected.add(selfile.getName());
								mAbsListView.setItemChecked(position, true);
							}
						}
						if (s_choiceType == 1 && !s_onlyOneItem) {
							// Remove all folder
							ArrayList<File> temp_fileList = new ArrayList<File>();
							for (int i = 0; i < mFilesList.size(); i++) {
								File tempFile = mFilesList.get(i);
								if (tempFile.isFile()) {
									temp_fileList.add(tempFile);
								}
							}
							// mFilesList is replaced rather than filtered in place; the adapter
							// reads the field on every call, so it sees the new list.
							mFilesList = temp_fileList;
						}
						((BaseAdapter) mAbsListView.getAdapter()).notifyDataSetChanged();
						showSecondHeader(true);
						result = true;
					}
					return result;
				}
			});
		}
		findViewById(last_viewId).setVisibility(View.GONE);
		mAbsListView.setVisibility(View.VISIBLE);
	}

	/**
	 * getColorFromAttribute returns a color resource id, which getColor turns into the ARGB value.
	 */
	private void setItemBackground(View view, boolean isSelected) {
		int color = getColorFromAttribute(R.attr.main_title);
		if (isSelected)
			color = getColorFromAttribute(R.attr.list_select);
		view.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * Returns 0 when the theme does not define the attribute.
	 */
	int attrToResId(int attr) {
		TypedArray a = getTheme().obtainStyledAttributes(new int[] { attr });
		int resId = a.getResourceId(0, 0);
		a.recycle();
		return resId;
	}

	/**
	 * Reads the outer mFilesList and mSelected live, so any change to them shows after
	 * notifyDataSetChanged.
	 */
	class FilesListAdapter extends BaseAdapter {
		private int mResource;
		private Context mContext;
		private View.OnClickListener mOnClickListener = null;

		public FilesListAdapter(Context context, View.OnClickListener onClickListener, int listItemLayoutResource) {
			mContext = context;
			mResource = listItemLayoutResource;
			mOnClickListener = onClickListener;
		}

		@Override
		public int getCount() {
			return mFilesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the list is reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			File selfile = mFilesList.get(position);

			LayoutInflater inflater = LayoutInflater.from(mContext);
			// A new row is inflated on every call, so no checkbox or background state carries over
			// from a recycled view.
			View view = inflater.inflate(mResource, parent, false);

			ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			// The checked state is matched by name against mSelected, which holds names from the
			// current directory only.
			if (mSelected.contains(selfile.getName())) {
				cb.setChecked(true);
				setItemBackground(view, true);
			} else {
				cb.setChecked(false);
				setItemBackground(view, false);
			}

			if (selfile.isDirectory()) {
				if (position == 0 && mIsEnableUp)
					thumb.setImageResource(R.drawable.ic_up);
				else
					thumb.setImageResource(R.drawable.ic_folder);
			} else if (s_filterListed != null && s_filterListed.contains(getFileExtension(selfile.getName()))) {
				thumb.setImageResource(R.drawable.ic_music);
			} else
				thumb.setImageResource(R.drawable.ic_file);

			TextView text = (TextView) view.findViewById(R.id.filename);
			if (position == 0 && mIsEnableUp)
				text.setText("UP");
			else
				text.setText(selfile.getName());

			return view;
		}

		/**
		 * Looks up the MediaStore row whose DATA column equals the file's absolute path, then
		 * loads its thumbnail by that row id.
		 */
		class ThumbnailLoader extends AsyncTask<File, Void, Bitmap> {
			private final WeakReference<ImageView> imageViewReference;

			public ThumbnailLoader(ImageView imageView) {
				imageViewReference = new WeakReference<ImageView>(imageView);
			}

			@TargetApi(5)
			@Override
			protected Bitmap doInBackground(File... arg0) {
				Bitmap thumb = null;
				// Returns null when the file is null, has no matching MediaStore row, is neither
				// video nor image, or the lookup throws; both Exception and Error are logged.
				File selfile = arg0[0];
				if (selfile != null)
					try {
						ContentResolver crThumb = getContentResolver();

						if (Arrays.asList(videoExtensions).contains(getFileExtension(selfile.getName()))) {
							Cursor cur = crThumb.query(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Video.Media._ID },
									MediaStore.Video.Media.DATA + "=?", new String[] { selfile.getAbsolutePath() }, null);
							if (cur != null) {
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									// Video uses MICRO_KIND and images use MINI_KIND, so the two
									// kinds come back at different sizes.
									thumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, cur.getInt(0),
											MediaStore.Video.Thumbnails.MICRO_KIND, null);
								}
								cur.close();
							}
						} else if (Arrays.asList(imagesExtensions).contains(getFileExtension(selfile.getName()))) {
							Cursor cur = crThumb.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media._ID },
									MediaStore.Images.Media.DATA + "=?", new String[] { selfile.getAbsolutePath() }, null);
							if (cur != null) {
								if (cur.getCount() > 0) {
									cur.moveToFirst();
									thumb = MediaStore.Images.Thumbnails.getThumbnail(crThumb, cur.getInt(0),
											MediaStore.Images.Thumbnails.MINI_KIND, null);
								}
								cur.close();
							}
						}
					} catch (Exception ex) {
						AutoLog.d(LOGTAG, "Exception ThumbnailLoader : " + ex);
					} catch (Error ex) {
						AutoLog.d(LOGTAG, "Exception ThumbnailLoader : " + ex);
					}
				return thumb;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
				}
			}
		}
	}

	/**
	 * Get the lower-case extension of a file name, or an empty string if there is none
	 */
	@SuppressLint("DefaultLocale")
	private String getFileExtension(String file) {
		// The text after the last dot, lower-cased: "song.MP3" gives "mp3", ".hidden" gives
		// "hidden", "README" gives "" and "name." gives "".
		final int lastDot = file.lastIndexOf(".");
		if (lastDot == -1) {
			return "";
		} else {
			return file.substring(lastDot + 1, file.length()).toLowerCase(Locale.getDefault());
		}
	}

	private int getBitmapSize(Bitmap bitmap) {
		int size = 0;
		// API 12 and later use getByteCount; older versions compute row bytes times height, for
		// example 400 times 50 gives 20000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			size = new OldApiHelper().getBitmapSize(bitmap);
		else
			size = bitmap.getRowBytes() * bitmap.getHeight();
		return size;
	}

	private class OldApiHelper {
		@TargetApi(12)
		private int getBitmapSize(Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	}

	private int getColorFromAttribute(int colorAttribute) {
		TypedValue returnValue = new TypedValue();
		Resources.Theme theme = getTheme();
		if (theme != null && theme.resolveAttribute(colorAttribute, returnValue, true)) {
			// Returns the resource id, not the resolved color; black is the fallback when the
			// theme or the attribute is missing.
			return returnValue.resourceId;
		} else {
			return android.R.color.black;
		}
	}

	/**
	 * Get the micro sd card directory path
	 *
	 * @return the path of micro sd card directory
	 */
	public static String getMicroSDCardDirectory() {
		// Runs df and returns the first filesystem column whose Size column contains G and which
		// passes isAvailableFileSystem. For example, the line "/mnt/ext 7.4G 1.2G 6.2G" yields
		// "/mnt/ext". Returns null on no match or an IOException.
		String path = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		Process process = null;

		try {
			process = Runtime.getRuntime().exec("df");
			is = new InputStreamReader(process.getInputStream());
			br = new BufferedReader(is);

			// Add timeout
			long start = System.currentTimeMillis();
			// The 100 ms limit counts from the start of reading, not from the last line; after it
			// passes, the first moment with no ready output ends the loop.
			while (true) {
				if (br.ready() == false) {
					if ((System.currentTimeMillis() - start) > 100) {
						break;
					}
					continue;
				}

				String line = br.readLine();
				if (line == null) {
					break;
				}

				// split result by space or tab
				String[] splited = line.split("[ \t]+");
				// At least four columns are needed, which skips short or wrapped lines before
				// splited[1] is read.
				if (splited.length >= 4) {

					// determine a SDCard directory looking at the Size column
					if (splited[1].toUpperCase().contains("G")) {
						// check if the directory is an available file system
						if (isAvailableFileSystem(splited[0])) {
							path = splited[0];
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			AutoLog.d("ExFilePickerActivity", "Exception getMicroSDCardDirectory : " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					AutoLog.d("ExFilePickerActivity", "Exception getMicroSDCardDirectory : " + e);
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					AutoLog.d("ExFilePickerActivity", "Exception getMicroSDCardDirectory : " + e);
				}
			}
			// Ends df if it still runs and closes its streams.
			if (process != null) {
				process.destroy();
			}
		}

		return path;
	}

	/**
	 * Check if the directory is the available file system
	 *
	 * @param name
	 *            The directory path
	 * @return true if the directory is the available file system, otherwise is
	 *         false
	 */
	private static boolean isAvailableFileSystem(String name) {
		boolean availableFileSystem = false;

		// These are substring matches, so any path containing one of these fragments anywhere is
		// rejected.
		String sdDirList[] = { "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs" };
		for (int i = 0, length = sdDirList.length; i < length; i++) {
			if (name.contains(sdDirList[i])) {
				return false;
			}
		}
		// The primary external storage path is excluded, so only another mount counts as
		// available.
		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(name) == false) {
			availableFileSystem = true;
		}

		return availableFileSystem;
	}

}
