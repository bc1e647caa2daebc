/*
 * Shows a timeline as an expandable list built from a JSON array read from a file. setJsonFile
 * parses the file into mRootNode, and cleanFutureEvents filters it: each top-level element is
 * either a single object (a group with no children) or an array whose element 0 is the group row
 * and whose later elements are its children. For each row, a TimelineCellParams bitmask is
 * computed (getItemViewType plus gutter and first flags). getView reuses a cell only when that
 * mask matches, then populateImageAndInfo fills in its text and images. A short tap on a slideshow
 * or video image opens SavePhotoDialogFragment, which runs DownloadFile to save the image and
 * reports the outcome in a message dialog.
 */
package com.obvavia.kidschoicesports.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.ctcontrols.cells.CTCellTimeline;
import com.obvavia.kidschoicesports.enums.CellLineType;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.EnumUtil;
import com.obvavia.kidschoicesports.enums.FeedinatorActionType;
import com.obvavia.kidschoicesports.enums.TimelineCellParams;
import com.obvavia.kidschoicesports.fragments.dialogs.ListenerDialogFragment;
import com.obvavia.kidschoicesports.fragments.dialogs.MessageDialogFragment;
import com.obvavia.kidschoicesports.models.CTListObject;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineAdapter extends BaseExpandableListAdapter {

	/**
	 * Built-in drawable used whenever the skin's no-image file cannot be decoded into a bitmap.
	 */
	protected static int sDefaultNoImage = R.drawable.default_no_image;
	// Skin settings
	public static final String SKIN_NO_IMAGE = "list_no_image.png";

	// SETTING KEYS
	public static final String SETTING_UPCOMING_INTERVAL = "TimelineUpcomingEventsMinutes";
	/**
	 * Minutes ahead of now within which upcoming events are kept; parseJsonFile multiplies it by
	 * 60000, so 15 gives 900000 ms.
	 */
	public static final int DEFAULT_UPCOMING_INTERVAL = 15;
	/**
	 * Setting read by setImageFromS3 as the prefix of every cloud image URL.
	 */
	public static final String SETTING_CLOUD_DIRECTORY = "CloudDirectory";

	public static final String MESSAGE_NO_NETWORK = "No data connection found.  You must connect to a network to download this wallpaper.";
	public static final String MESSAGE_NOT_AVAILABLE = "Download not available at this time.  Please try again at a later date.";
	public static final String MESSAGE_DOWNLOAD_FAILED = "There was a problem downloading this wallpaper.  Please try again at a later date.";
	/**
	 * Default for the "PFSaveMessageAndroid" setting; onPostExecute formats it with the directory
	 * name as argument, so a configured message can place that name with a format specifier.
	 */
	public static final String MESSAGE_DOWNLOAD_COMPLETE = "Your photo/video has been saved to your gallery in the KCA Weekend folder.";
	public static final String MESSAGE_DOWNLOADING_IN_PROGRESS = "Downloading...";
	public static final String MESSAGE_DOWNLOAD_CANCELLED = "Download cancelled.";

	/**
	 * Supplies the date formats, the upcoming-event interval and the cloud directory.
	 */
	private SeedPreferences mSettings;

	private Context mContext;
	private LayoutInflater mInflater;
	private File mJsonFile;
	/**
	 * Starts empty so the group count is 0 until setJsonFile succeeds; afterwards it holds the
	 * filtered array that every getter reads.
	 */
	protected JSONArray mRootNode;

	/**
	 * Format string with one %1$s slot for a file name inside the skin's cache folder, e.g.
	 * "<cache>/skins/<skin>/%1$s" formatted with SKIN_NO_IMAGE.
	 */
	private String mSkinPath;

	// Image loaders
	private ImageLoader mImageLoader;

	// Listeners to the activity
	protected CTCellTimeline.OnTimelineTouchedListener mOnTimelineTouchedListener;

	/**
	 * The context must be an Activity, since its layout inflater is taken by cast; the dialogs
	 * further require a FragmentActivity.
	 */
	public TimelineAdapter(Context ctx, SeedPreferences settings, String skin, CTCellTimeline.OnTimelineTouchedListener clickListener) {
		mContext = ctx;
		mSettings = settings;
		mInflater = ((Activity) mContext).getLayoutInflater();
		mOnTimelineTouchedListener = clickListener;
		StringBuilder builder = new StringBuilder(FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath()).append("/").append(skin).append("/%1$s");
		mSkinPath = builder.toString();
		mImageLoader = ImageLoader.getInstance();
		mRootNode = new JSONArray();
	}

	/**
	 * Returns convertView only when it is a cell whose stored type equals currentCellType;
	 * otherwise it builds a new cell configured from the mask's flags. Either way the row's data
	 * is then filled in, because a reused cell still shows the previous row.
	 */
	public View getView(View convertView, JSONObject node, int currentCellType, int groupPosition) {
		boolean createView = false;
		CTCellTimeline cell = null;
		if (convertView != null) {
			cell = (CTCellTimeline) convertView;
			if (cell.getStoredAdapterType() != currentCellType) {
				createView = true;
			} else {
				createView = false;
			}
		} else {
			createView = true;
		}

		if (createView) {

			MatrixCursor lines = new MatrixCursor(new String[] { "_id", "LineType" });

			CTListObject listObject = new CTListObject(mContext, DataType.Timeline, 0);
			listObject.setGutterEnabled(true);

			listObject.setShowFavoritesList(false);
			listObject.mTitleType = CellLineType.None;
			listObject.mCellLineTypesCursor = lines;
			listObject.mActionButtonTypesCursor = null;
			listObject.setImageFill(true);

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowImage)) {
				listObject.setShowImage(true);
			} else {
				listObject.setShowImage(false);
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowDescription)) {
				lines.addRow(new Object[] { 1, CellLineType.Description.toInt() });
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowLocation)) {
				lines.addRow(new Object[] { 1, CellLineType.Location.toInt() });
			}

			cell = new CTCellTimeline(mContext, listObject);
			// 20 units scaled to pixels, applied to both left and right.
			int leftSpace = SeedUtils.getScaledPixels(20, mContext);
			cell.setPadding(leftSpace, 0, leftSpace, 0);

			// Stored so the next getView call can tell whether this cell matches the type of the
			// row it is asked to show.
			cell.storeAdapterType(currentCellType);

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowLargeImage)) {
				cell.showLargeImage();
			} else {
				cell.hideLargeImage();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowPlayButton)) {
				cell.showLargeImagePlayButton();
			} else {
				cell.hideLargeImagePlayButton();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowGutter)) {
				cell.showGutterTime();
			} else {
				cell.hideGutterTime();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.IsFirstOnTimeline)) {
				cell.setIsFirst(true);
			} else {
				cell.setIsFirst(false);
			}
		}

		// Runs for new and reused cells alike; the flag-driven setup above runs only for new ones.
		populateImageAndInfo(cell, node);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		return cell;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group's type comes from getGroupType, so a group stored as an array gets the mask of
		// its element 0.
		JSONObject node = (JSONObject) getGroup(groupPosition);
		int type = getGroupType(groupPosition);
		CTCellTimeline cell = (CTCellTimeline) getView(convertView, node, type, groupPosition);
		ExpandableListView expandableListView = (ExpandableListView) parent;
		// Called on every draw, so each group is expanded as soon as it is shown and stays that
		// way.
		expandableListView.expandGroup(groupPosition);
		// A reused cell keeps the first flag from when it was built, so it is reset here from the
		// position itself.
		if (groupPosition == 0) {
			cell.setIsFirst(true);
		} else {
			cell.setIsFirst(false);
		}
		return cell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		JSONObject node = (JSONObject) getChild(groupPosition, childPosition);
		int type = getChildType(groupPosition, childPosition);
		CTCellTimeline cell = (CTCellTimeline) getView(convertView, node, type, groupPosition);
		// Must follow getView: populateImageAndInfo shows the gutter whenever CreationDate can be
		// read, so children would otherwise show a time.
		cell.hideGutterTime();
		return cell;
	}

	/**
	 * Any exception outside the inner time block, such as a missing "Title" or "APIType", is
	 * caught at the end and leaves the rest of the cell unchanged, including its images.
	 */
	public void populateImageAndInfo(CTCellTimeline cell, JSONObject node) {
		if (node != null) {
			try {
				// Title
				String titleText = node.get("Title").toString();
				if (StringUtils.isNullOrEmpty(titleText)) {
					// Example: an empty title with ProfileUserName "kid%20fan" becomes "kid fan",
					// and with APIType 2 it becomes "@kid fan".
					titleText = URLDecoder.decode(node.get("ProfileUserName").toString());
				}
				if (node.getInt("APIType") == 2 && !StringUtils.isNullOrEmpty(titleText)) {
					titleText = "@" + titleText;
				}
				cell.setTitleText(titleText);

				// Time
				try {
					// CreationDate is in epoch seconds, as in cleanFutureEvents. If it cannot be read, the
					// gutter, content, dispatch URI and line limits below are skipped. Image setup still runs.
					Date pd = new Date(node.getLong("CreationDate") * 1000);

					// The left and right gutter texts use date patterns from settings, with
					// defaults "MM.dd.yyyy" and "h:mm a".
					cell.setGutterGravity(Gravity.CENTER_HORIZONTAL);
					SimpleDateFormat leftTimeStringFormatter = new SimpleDateFormat(mSettings.getString("TimelineDateFormatLeft", "MM.dd.yyyy"));
					SimpleDateFormat rightTimeStringFormatter = new SimpleDateFormat(mSettings.getString("TimelineDateFormatRight", "h:mm a"));

					cell.setGutterTime(leftTimeStringFormatter.format(pd), rightTimeStringFormatter.format(pd));
					cell.showGutterTime();

					// Content, where the cell has a text line (slideshows and videos have none)
					if (!StringUtils.isNullOrEmpty(node.getString("Content")) && !cell.getCellLines().isEmpty()) {
						cell.getCellContentContainer().setVisibility(View.VISIBLE);
						cell.getCellLines().get(0).setText(node.getString("Content"));
						cell.getCellLines().get(0).getTextView().setEllipsize(TextUtils.TruncateAt.END);
					} else if (cell.getCellContentContainer() != null) {
						cell.getCellContentContainer().setVisibility(View.GONE);
					}

					// getString throws when "URI" is missing, which also skips the line limits
					// below.
					cell.setDispatchUri(node.getString("URI"), node);

					if (cell.getCellLines().isEmpty()) {
						// Slideshows and videos have no text line to limit
					} else if (Integer.parseInt(node.get("APIType").toString()) == 2) {
						// Rows with APIType 2 may wrap to 25 lines; all others are cut to 3 lines
						// with an ellipsis.
						cell.getCellLines().get(0).getTextView().setMaxLines(25);
					} else {
						cell.getCellLines().get(0).getTextView().setMaxLines(3);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

				// Images are set only when the cell was built with ShowImage. The large image and
				// play button are hidden first, and only the video and slideshow branches show
				// them again.
				if (cell.isShowingTitleImage()) {
					showImage(cell);
					cell.hideLargeImage();
					cell.hideLargeImagePlayButton();
					// ImageList element 0, null when the list is empty or missing: then the profile
					// image, if any, is shown instead.
					final String fullSizeUrl = node.optJSONArray("ImageList") != null ? node.getJSONArray("ImageList").optString(0, null) : null;
					// First choice: both a ProfileImageURL key and an ImageList entry exist. For
					// videos and slideshows the large image shows ProfileImageURL, while a tap
					// saves the ImageList entry.
					if (node.has("ProfileImageURL") && fullSizeUrl != null) {

						if (node.getInt("ActionType") == FeedinatorActionType.OpenEvent.toInt()) {
							// no image for event types, they should all be in
							// S3
							setImageFromS3(cell, node.getJSONArray("ImageList").get(0).toString());
						} else if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt() || node.getInt("ActionType") == FeedinatorActionType.OpenSlideshow.toInt()) {
							hideImage(cell);
							cell.showLargeImage();
							setLargeImage(cell, node.getString("ProfileImageURL"));
							// Down records the time; an up within 200 ms counts as a tap and opens
							// the save dialog. For example, an up 150 ms after down opens it and
							// one 250 ms after does not. Returning true consumes every event on
							// the image.
							cell.getLargeImage().setOnTouchListener(new View.OnTouchListener() {
								private static final int MAX_CLICK_DURATION = 200;
								private long startClickTime;

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN: {
										startClickTime = Calendar.getInstance().getTimeInMillis();
										break;
									}
									case MotionEvent.ACTION_UP: {
										long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
										if (clickDuration < MAX_CLICK_DURATION) {
											// Short tap: offer to save the full-size image
											DialogFragment newFragment = new SavePhotoDialogFragment(TimelineAdapter.this, fullSizeUrl);
											// Requires the context to be a FragmentActivity.
											newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
										}
									}
									}

									return true;
								}
							});

							if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()) {
								cell.showLargeImagePlayButton();
							} else {
								cell.hideLargeImagePlayButton();
							}
						} else {
							// Other action types show the ImageList entry as a URL in the title
							// image.
							setImage(cell, node.getJSONArray("ImageList").get(0).toString());
						}
					} else if (node.has("ProfileImageURL") && !StringUtils.isNullOrEmpty(node.getString("ProfileImageURL"))) {

						if (node.getInt("ActionType") == FeedinatorActionType.OpenEvent.toInt()) {
							// no image for event types, they should all be in
							// S3
							setImageFromS3(cell, node.getString("ProfileImageURL"));
						} else if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt() || node.getInt("ActionType") == FeedinatorActionType.OpenSlideshow.toInt()) {
							hideImage(cell);
							cell.showLargeImage();
							setLargeImage(cell, node.getString("ProfileImageURL"));

							if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()) {
								cell.showLargeImagePlayButton();
							} else {
								cell.hideLargeImagePlayButton();
							}
						} else {
							setImage(cell, node.getString("ProfileImageURL"));
						}
					} else {
						// Neither source is available, so the skin placeholder is shown.
						setNoImageDefault(cell);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Asks for confirmation before saving. An empty URL shows a message instead of starting a
	 * download. Rebuilt from saved state, it is dropped: the adapter it saves through is gone.
	 */
	public static class SavePhotoDialogFragment extends ListenerDialogFragment {
		/**
		 * Both fields are set only by the two-argument constructor.
		 */
		private TimelineAdapter mAdapter;
		private String mDownloadURL;

		public SavePhotoDialogFragment() {
		}

		public SavePhotoDialogFragment(TimelineAdapter adapter, String url) {
			mAdapter = adapter;
			mDownloadURL = url;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setTitle(SeedPreferences.getSettings(getActivity()).getString("PFSavePromptTitle", "Save Photo/Video"))
					.setMessage("Would you like to save this photo/video to your phone?").setPositiveButton(R.string.dial_dialog_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// An empty or null URL shows the "not available" message and downloads
							// nothing.
							if (TextUtils.isEmpty(mDownloadURL)) {
								mAdapter.showMessageDialogFragment(MESSAGE_NOT_AVAILABLE, false);
							} else {
								// DownloadFile is an inner class, so it has to be created through
								// the adapter instance whose context it uses.
								DownloadFile task = mAdapter.new DownloadFile();
								task.execute(mDownloadURL);
							}
						}
					}).setNegativeButton(R.string.dial_dialog_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();
		}
	}

	/**
	 * Downloads the URL in params[0] into the photos directory and reports progress from 0 to 100.
	 * The result is true only when the whole file was written and a media scan was requested;
	 * failures and cancellation give false.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, Boolean> {
		protected static final String SETTINGS_KEY_EVENT_NAME = "EventName";
		protected static final String SETTINGS_KEY_PHOTOS_DIRECTORY_NAME = "PhotosDirectoryName";
		protected static final String SETTINGS_KEY_PF_DIRECTORY_NAME = "PFDirectoryName";
		protected static final int PROGRESS_BAR_SIZE = 100;

		private ProgressDialog mDownloadProgressDialog;

		@Override
		protected void onPreExecute() {
			// SHOW DIALOG
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			InputStream input = null;
			OutputStream output = null;

			try {
				String urlString = params[0];

				// Example: ".../img/a.jpg" gives "/a.jpg", and getName below reduces it to
				// "a.jpg". A URL with no slash makes substring throw, which is caught and returns
				// false.
				int lastSlash = urlString.lastIndexOf("/");
				String fileName = urlString.substring(lastSlash);
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				connection.connect();

				// Cancellation is checked between the slow steps so a cancelled task stops before
				// writing anything.
				if (isCancelled()) {
					return false;
				}

				// used to show a 0-100% progress bar
				int fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());

				if (isCancelled()) {
					return false;
				}

				File photosDirectory = getPhotosDirectory();
				File photo = new File(photosDirectory, new File(fileName).getName());
				// Only accepts a file whose canonical parent is the photos directory itself. For
				// example, a URL ending in "/.." yields the name "..", whose canonical parent is
				// the directory's grandparent, so the task returns false.
				if (!isInsideDirectory(photo, photosDirectory)) {
					return false;
				}
				// A file of the same name from an earlier save is replaced.
				if (photo.exists()) {
					photo.delete();
				}

				output = new FileOutputStream(photo);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						// A partly written file is removed when the user cancels mid-download.
						photo.delete();
						return false;
					}

					total += count;

					publishProgress((int) ((total * PROGRESS_BAR_SIZE) / fileLength));

					output.write(data, 0, count);
				}

				if (isCancelled()) {
					photo.delete();
					return false;
				} else {

					Uri fileuri = Uri.fromFile(photo);

					// The broadcast and the scanFile call both ask the media scanner to index the
					// new file so it appears in the gallery.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileuri);
					mContext.sendBroadcast(intent);
					MediaScannerConnection.scanFile(mContext, new String[] { photo.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on every return path, including the early ones; errors while closing are
				// ignored and do not change the result.
				try {
					if (output != null) {
						output.flush();
						output.close();
					}

					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// UPDATE DIALOG
			if (mDownloadProgressDialog != null) {
				// The dialog can already be gone when a late progress update arrives.
				mDownloadProgressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onCancelled() {
			// CLOSE DIALOG
			dismissProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// CLOSE DIALOGS
			dismissProgressDialog();

			// SHOW DIALOGS
			String finalMessage;
			// Success shows the configured save message; every other result shows the failure
			// message.
			if (result != null && result) {
				finalMessage = String.format(SeedPreferences.getSettings(mContext).getString("PFSaveMessageAndroid", MESSAGE_DOWNLOAD_COMPLETE), getDirectoryName());
			} else {
				finalMessage = MESSAGE_DOWNLOAD_FAILED;
			}
			showMessageDialogFragment(finalMessage, false);
		}

		/**
		 * Dismissal errors are ignored, and the field is always cleared so the dialog is not
		 * dismissed twice.
		 */
		protected void dismissProgressDialog() {
			if (mDownloadProgressDialog != null) {
				try {
					mDownloadProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			mDownloadProgressDialog = null;
		}

		protected void showProgressDialog() {
			// Closes any dialog from an earlier call so only one progress dialog is ever open.
			dismissProgressDialog();

			mDownloadProgressDialog = new ProgressDialog(mContext);
			mDownloadProgressDialog.setCancelable(true);
			mDownloadProgressDialog.setCanceledOnTouchOutside(false);
			// Backing out of the dialog cancels the task with interruption and shows a short
			// toast.
			mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					Toast.makeText(mContext, MESSAGE_DOWNLOAD_CANCELLED, Toast.LENGTH_SHORT).show();
				}
			});
			mDownloadProgressDialog.setMessage(MESSAGE_DOWNLOADING_IN_PROGRESS);
			mDownloadProgressDialog.setIndeterminate(false);
			// Matches PROGRESS_BAR_SIZE, the scale doInBackground uses for its percentages.
			mDownloadProgressDialog.setMax(PROGRESS_BAR_SIZE);
			mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDownloadProgressDialog.show();
		}

		public File getPhotosDirectory() {
			// The folder is named by getDirectoryName, so it follows the same settings that the
			// success message reports.
			return FileUtils.getCacheDirectory(mContext, getDirectoryName(), false, false);
		}

		private boolean isInsideDirectory(File file, File directory) throws IOException {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(directory.getCanonicalFile());
		}

		/**
		 * Uses the first non-empty value of PFDirectoryName, PhotosDirectoryName and EventName,
		 * falling back to "photos".
		 */
		public String getDirectoryName() {
			SeedPreferences settings = SeedPreferences.getSettings(mContext);
			String directoryName = settings.getString(SETTINGS_KEY_PF_DIRECTORY_NAME, "");
			if (TextUtils.isEmpty(directoryName)) {
				directoryName = settings.getString(SETTINGS_KEY_PHOTOS_DIRECTORY_NAME, "");
				if (TextUtils.isEmpty(directoryName)) {
					directoryName = settings.getString(SETTINGS_KEY_EVENT_NAME, "photos");
				}
			}
			return directoryName;
		}

	}

	protected void showMessageDialogFragment(String message, boolean cancelable) {
		// Shows the message with an empty title and the default positive button; requires the
		// context to be a FragmentActivity.
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance("", message, mContext.getResources().getString(R.string.dialog_default_positive), false);
		newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog_download_complete");
	}

	public void hideImage(CTCellTimeline cell) {
		cell.getTitleImage().setVisibility(View.GONE);
	}

	public void showImage(CTCellTimeline cell) {
		cell.getTitleImage().setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the skin placeholder in the large image, then loads the URL into it asynchronously.
	 * Unlike setImage, there is no fallback to sDefaultNoImage when the skin file is missing.
	 */
	public void setLargeImage(CTCellTimeline cell, String path) {
		if (cell.getLargeImage() != null) {
			hideImage(cell);
			cell.showLargeImage();
			cell.getLargeImage().setImageDrawable(new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, SKIN_NO_IMAGE)));
			ImageLoader.getInstance().displayImage(path, cell.getLargeImage());
		}
	}

	/**
	 * The placeholder stays visible until the image loader replaces it with the downloaded
	 * picture.
	 */
	public void setImage(CTCellTimeline cell, String path) {
		if (cell.getTitleImage() != null) {
			BitmapDrawable noImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, SKIN_NO_IMAGE));
			if (noImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(noImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}

			ImageLoader.getInstance().displayImage(path, cell.getTitleImage());
		}
	}

	/**
	 * Same placeholder choice as setImage, but nothing is loaded over it.
	 */
	public void setNoImageDefault(CTCellTimeline cell) {
		if (cell.getTitleImage() != null) {
			BitmapDrawable noImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, SKIN_NO_IMAGE));
			if (noImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(noImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}

		}
	}

	/**
	 * Shows any named file from the skin folder, or the built-in placeholder if that file cannot
	 * be decoded.
	 */
	public void setImageFromSkin(CTCellTimeline cell, String filename) {
		if (cell.getTitleImage() != null) {
			BitmapDrawable skinImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, filename));
			if (skinImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(skinImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}
		}
	}

	public void setImageFromS3(CTCellTimeline cell, String filename) {
		if (cell.getTitleImage() != null) {
			String cloudDir = mSettings.getString(SETTING_CLOUD_DIRECTORY, "");
			// No separator is added after the cloud directory, so "base/" with "a.jpg" gives
			// "base/Images/Medium/a.jpg".
			StringBuilder builder = new StringBuilder(cloudDir).append("Images/").append("Medium").append("/").append(filename);
			setNoImageDefault(cell);
			ImageLoader.getInstance().displayImage(builder.toString(), cell.getTitleImage());
		}
	}

	/**
	 * Parses the file at once and replaces mRootNode; the list shows the new data once it redraws.
	 */
	public void setJsonFile(File file) {
		mJsonFile = file;
		parseJsonFile();
	}

	/**
	 * If loading or parsing fails, mRootNode keeps its previous content, because the exception is
	 * thrown before the assignment.
	 */
	private void parseJsonFile() {
		try {
			String jsonString = FileUtils.loadFile(mJsonFile.getPath(), mContext);
			mRootNode = new JSONArray(jsonString);
			// Example: an interval of 15 puts the cutoff 900000 ms after now; events created later
			// than that are dropped.
			long eventCutoffTime = (mSettings.getInt(SETTING_UPCOMING_INTERVAL, DEFAULT_UPCOMING_INTERVAL) * 60000) + System.currentTimeMillis();
			mRootNode = cleanFutureEvents(mRootNode, eventCutoffTime);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		// An array group is shown by its element 0, and an object by itself. Out of range, both
		// lookups give null.
		JSONArray group = mRootNode.optJSONArray(groupPosition);
		return (group != null ? group.opt(0) : mRootNode.optJSONObject(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray parent = mRootNode.optJSONArray(groupPosition);
		// Children start at element 1 because element 0 is the group row; for [A, B, C], child 0
		// is B and child 1 is C.
		return (parent != null ? parent.optJSONObject(childPosition + 1) : null);
	}

	@Override
	public int getGroupCount() {
		return mRootNode.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray parent = mRootNode.optJSONArray(groupPosition);
		// One less than the array length, matching getChild's offset; a single object has 0
		// children.
		return (parent != null ? parent.length() - 1 : 0);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return ((mRootNode == null) || (mRootNode.length() == 0));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Number of cell types: 1 plus the sum of all TimelineCellParams flag
	 * values, plus a fixed padding of 50.
	 */
	public int getViewTypeCount() {
		int total = 1;
		// Every type is an OR of flag values, and for non-negative values an OR never exceeds
		// their sum, so the count stays above any type returned.
		for (TimelineCellParams param : TimelineCellParams.values()) {
			total += param.toInt();
		}
		return total + 50; // padding, to account for Android's interpretation
							// of total view types through sequential
							// integers/bits
	}

	@Override
	public int getGroupTypeCount() {
		return getViewTypeCount();
	}

	@Override
	public int getChildTypeCount() {
		return getViewTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		int type;
		JSONObject node = mRootNode.optJSONObject(groupPosition);
		if (node != null) {
			type = getItemViewType(mRootNode.optJSONObject(groupPosition));
			// Only position 0 is marked first; every top-level object shows the gutter.
			if (0 == groupPosition) {
				type = type | TimelineCellParams.IsFirstOnTimeline.toInt();
			}
			type = type | TimelineCellParams.ShowGutter.toInt();
			return type;
		} else {
			// A group stored as an array has no top-level object here. It takes its type from
			// element 0, the row the group shows, with the gutter and first flags.
			return getItemViewType((JSONObject) getGroup(groupPosition)) | TimelineCellParams.ShowGutter.toInt() | TimelineCellParams.IsFirstOnTimeline.toInt();
		}

	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type = 0;
		JSONObject node = (JSONObject) getChild(groupPosition, childPosition);
		if (node != null) {
			type = getItemViewType(node);
		}

		// The first child also gets the gutter and first flags, although getChildView hides the
		// gutter again after populating. A child that does not exist keeps type 0 plus these
		// flags.
		if (0 == childPosition) {
			// The first item in this group
			type = type | TimelineCellParams.ShowGutter.toInt();
			type = type | TimelineCellParams.IsFirstOnTimeline.toInt();
		}

		return type;
	}

	/**
	 * Builds a TimelineCellParams mask from the node. A missing key throws and keeps only the
	 * flags set before it. Example: OpenVideo with ShowImage true, ImageList [x] and Content ""
	 * gives ShowImage | ShowLargeImage | ShowPlayButton.
	 */
	public int getItemViewType(JSONObject node) {
		int type = 0;
		try {
			FeedinatorActionType actionType = FeedinatorActionType.fromInt(node.getInt("ActionType"));
			// The image check short-circuits, so ProfileImageURL is read only when ImageList is
			// not a non-empty array.
			if (node.getBoolean("ShowImage") && ((node.get("ImageList") instanceof JSONArray && ((JSONArray) node.get("ImageList")).length() > 0) || node.getString("ProfileImageURL").length() > 0)) {
				type = type | TimelineCellParams.ShowImage.toInt();
			}

			// Event content is laid out as a location line. Slideshows and videos get no text
			// line, so their content is not shown; their URI is still set (populateImageAndInfo).
			if ((node.getString("Content").length() > 0) && actionType == FeedinatorActionType.OpenEvent) {
				type = type | TimelineCellParams.ShowLocation.toInt();
			} else if ((node.getString("Content").length() > 0) && actionType != FeedinatorActionType.OpenSlideshow && actionType != FeedinatorActionType.OpenVideo) {
				type = type | TimelineCellParams.ShowDescription.toInt();
			}

			if (actionType == FeedinatorActionType.OpenSlideshow || actionType == FeedinatorActionType.OpenVideo) {
				type = type | TimelineCellParams.ShowLargeImage.toInt();
			}

			if (actionType == FeedinatorActionType.OpenVideo) {
				type = type | TimelineCellParams.ShowPlayButton.toInt();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Filters recursively. A nested array is reduced first, then kept as a group if two or more
	 * entries remain, flattened to its single entry if one remains, and dropped if none remain.
	 * Example: a group of [an event one hour ahead, a post] with a 15-minute cutoff leaves only
	 * the post, added at top level.
	 */
	protected JSONArray cleanFutureEvents(JSONArray rootNode, long cutoffTimeInMillis) {
		JSONArray result = new JSONArray();
		int arrayLength = rootNode.length();
		for (int i = 0; i < arrayLength; i++) {
			JSONArray jsonArray = rootNode.optJSONArray(i);
			if (jsonArray != null) {
				// Clean up future events
				JSONArray newJsonArray = cleanFutureEvents(jsonArray, cutoffTimeInMillis);
				if (newJsonArray.length() >= 2) {
					// Keep as a group when two or more entries remain
					result.put(newJsonArray);
				} else if (newJsonArray.length() == 1) {
					// Add as top level node
					try {
						result.put(newJsonArray.get(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				JSONObject jsonObject = rootNode.optJSONObject(i);
				if (jsonObject != null) {

					int actionId = jsonObject.optInt("ActionType", -1);

					// FeedGroupID -2 uses the current time as its limit rather than the
					// upcoming-event cutoff.
					if (jsonObject.optInt("FeedGroupID", -1) == -2) {
						// Only shown once their creation time has passed
						long creationDate = jsonObject.optLong("CreationDate", -1) * 1000;

						if (creationDate == -1) {
							result.put(jsonObject);
						} else if (creationDate <= System.currentTimeMillis()) {
							result.put(jsonObject);
						}
					} else if (actionId == FeedinatorActionType.OpenEvent.toInt()) {
						// Check for cutoff time for upcoming events
						// Add as top level node
						long creationDate = jsonObject.optLong("CreationDate", -1) * 1000;
						if (creationDate == -1) {
							result.put(jsonObject);
						} else if (creationDate <= cutoffTimeInMillis) {
							result.put(jsonObject);
						}
					} else {
						// Objects that are not events and are not in group -2 are always kept.
						result.put(jsonObject);
					}
				}
			}
		}
		return result;
	}
}
