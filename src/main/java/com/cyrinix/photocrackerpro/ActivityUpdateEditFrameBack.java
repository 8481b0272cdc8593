/*
 * Lets the user pick frame backgrounds from a server catalogue split into three categories,
 * download the picked ones and record them in shared preferences. Choosing a tab through setTab
 * swaps the preference keys and target folder, reloads the locally recorded list, then requests
 * the catalogue asynchronously, and the response is marked against that list by pidx. Confirming
 * copies the checked items into mListDownloading and runs checkPoint; on success DownloadFileAsync
 * fetches the new files, rewrites the recorded list from index zero and closes the activity. The
 * pref_key_* fields and folder_name are shared state that every load and save reads, so setTab
 * must run first.
 */
package com.cyrinix.photocrackerpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.update.Connector;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.update.UpdateImageGridAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityUpdateEditFrameBack extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Grid showing mListData; its cell width comes from CELL_SIZE.
	 */
	GridView mGridView;
	UpdateImageGridAdapter mAdapter;

	/**
	 * Dialog id passed to showDialog and dismissDialog by the download task and matched in
	 * onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 3;
	ProgressDialog mProgressDialog;

	RadioGroup rg_type;

	public Connector m_oConnector = null;

	/**
	 * Current tab: 0 and 1 select the first two categories, and any other value is handled as the
	 * third.
	 */
	int mType = 0;
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;

	/**
	 * Entries already recorded in preferences for the current tab, rebuilt by loadDownloadedData
	 * on every tab change.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	/**
	 * Catalogue items for the current tab, refilled in place because this same list object is
	 * handed to the adapter.
	 */
	List<UpdateData> mListData = new ArrayList<UpdateData>();

	RelativeLayout mLayoutBack;

	/**
	 * These defaults match tab 0 and are overwritten by setTab before they are read.
	 */
	String pref_key_count = "Update_Edit_Back_Count1";
	String pref_key_imageurl = "Update_Edit_Back_ImageUrl1";
	String pref_key_thumburl = "Update_Edit_Back_ThumbUrl1";
	String pref_key_pidx = "Update_Edit_Back_Pidx1";
	String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER1;

	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgCancel) {
			confirmFinish();
		} else if (v.getId() == R.id.imgOk) {
			// Starts the download flow; the activity finishes only from the download task's
			// completion.
			saveData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_aticity_edit_frame);

		SMLog.e("DEBUG", String.format("ActivityUpdateEditFrameBack"));

		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.gridGallery);

		// All three category folders are created up front because the user can switch to any tab
		// before downloading.
		File f = new File(CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER1);
		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File(CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER2);
		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File(CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER3);
		if (!f.exists()) {
			f.mkdirs();
		}

		rg_type = (RadioGroup) findViewById(R.id.rg_shape);

		// Must run before setGirdView, which passes CELL_SIZE to the adapter.
		getDisplaySize();
		setGirdView();

		// Registered after setGirdView, so the initial rg_type.check there does not fire this
		// listener and trigger a second load.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbtn_cate_modern) {
					setTab(0);
				} else if (checkedId == R.id.rbtn_cate_pattern) {
					setTab(1);
				} else if (checkedId == R.id.rbtn_cate_vintage) {
					setTab(2);
				}
			}
		});
	}

	public void confirmFinish() {
		// Yes returns RESULT_OK and closes without downloading; No only dismisses the dialog.
		new AlertDialog.Builder(ActivityUpdateEditFrameBack.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirm_cancel_update)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
								finish();
							}
						}).setNegativeButton(R.string.no, null).show();
	}

	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// Three columns share the width left after two margins and two paddings; on a 1080 px
		// screen at density 3, (1080 - 42 - 60) / 3 = 326 px.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 2 - padding * 2) / 3;
	}

	private void setGirdView() {
		mAdapter = new UpdateImageGridAdapter(this, mListData, CELL_SIZE,
				1.43f);
		mGridView.setAdapter(mAdapter);

		if (m_oConnector == null) {
			m_oConnector = new Connector();
		}

		// The starting tab comes from the launching intent and defaults to 0.
		int type = getIntent().getIntExtra("type", 0);
		// Loads data directly, since the radio check below does not reach the listener during
		// onCreate.
		setTab(type);
		if (type == 0) {
			rg_type.check(R.id.rbtn_cate_modern);
		} else if (type == 1) {
			rg_type.check(R.id.rbtn_cate_pattern);
		} else {
			rg_type.check(R.id.rbtn_cate_vintage);
		}
	}

	private void setTab(int nTabStatus) {
		mType = nTabStatus;

		if (mType == 0) {
			pref_key_count = "Update_Edit_Back_Count1";
			pref_key_imageurl = "Update_Edit_Back_ImageUrl1";
			pref_key_thumburl = "Update_Edit_Back_ThumbUrl1";
			pref_key_pidx = "Update_Edit_Back_Pidx1";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER1;
		} else if (mType == 1) {
			pref_key_count = "Update_Edit_Back_Count2";
			pref_key_imageurl = "Update_Edit_Back_ImageUrl2";
			pref_key_thumburl = "Update_Edit_Back_ThumbUrl2";
			pref_key_pidx = "Update_Edit_Back_Pidx2";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER2;
		} else {
			pref_key_count = "Update_Edit_Back_Count3";
			pref_key_imageurl = "Update_Edit_Back_ImageUrl3";
			pref_key_thumburl = "Update_Edit_Back_ThumbUrl3";
			pref_key_pidx = "Update_Edit_Back_Pidx3";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_EDIT_FRAME_FOLDER3;
		}

		// The recorded list is rebuilt before the request, so updateCheck in the response callback
		// compares against this tab's entries.
		loadDownloadedData();
		loadData();
	}

	private void loadData() {
		// The category code sent as CateCode is chosen by mType with the same fallback to the
		// third case as setTab.
		String categoryString = "";
		if (mType == 0) {
			categoryString = "H01";
		} else if (mType == 1) {
			categoryString = "H02";
		} else {
			categoryString = "H03";
		}
		String[] keys = { "CateCode", "PrivateKey" };
		String values[] = { categoryString, mPrivateKey };

		m_oConnector.execAsyncMethod("Frame.asp", keys, values,
				new Connector.Callback() {
					public void callFinished(Object a_oResponse, int a_nStatusCode) {
						if (a_nStatusCode == HttpURLConnection.HTTP_OK) {
							try {
								// Cleared only once a successful response arrives, so the previous
								// tab's items stay visible until then.
								mListData.clear();

								Log.e("update", a_oResponse.toString());
								// UnPack Message and Store Data
								Map findContentsResponse = (Map) a_oResponse;
								Map paramset = (Map) findContentsResponse
										.get("paramset");
								ArrayList items = (ArrayList) paramset
										.get("frameinfo");
								for (int i = 0; i < items.size(); i++) {
									Map item = (Map) items.get(i);
									// A bad item, such as a missing key whose toString throws or a
									// non-numeric pidx, is dropped on its own without aborting the
									// rest.
									try {

										UpdateData data = new UpdateData();
										data.pidx = Integer.parseInt(item.get(
												"pidx").toString());
										data.imageUrl = item.get("simg")
												.toString();
										data.thumbnailUrl = item.get("timg")
												.toString();
										data.paygb = item.get("paygb")
												.toString();
										data.point = item.get("point")
												.toString();
										data.buygb = item.get("buygb")
												.toString();
										data.progb = item.get("progb")
												.toString();
										data.newgb = item.get("newgb")
												.toString();
										mListData.add(data);
									} catch (Exception ex) {
									}
								}

								// Marks before notifying, so the grid shows the recorded items as
								// checked.
								updateCheck();
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								Toast.makeText(
										ActivityUpdateEditFrameBack.this,
										R.string.failed_loading,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivityUpdateEditFrameBack.this,
									R.string.failed_loading, Toast.LENGTH_SHORT)
									.show();
						}
					}

					public void callFailed() {
						Toast.makeText(ActivityUpdateEditFrameBack.this,
								R.string.failed_loading, Toast.LENGTH_SHORT)
								.show();
					}
				}, ActivityUpdateEditFrameBack.this, true, false, true,
				"http://update-server.example/API/");
	}

	private void loadDownloadedData() {
		mListDownloaded.clear();

		SharedPreferences pref = getSharedPreferences(
				"PhotoCrackerPro", Context.MODE_PRIVATE);
		// Entries are stored under the key prefix plus index, from 0 to count - 1; with no count
		// stored, the list stays empty.
		int count = pref.getInt(pref_key_count, 0);
		for (int i = 0; i < count; i++) {
			UpdateData data = new UpdateData();
			data.pidx = pref.getInt(pref_key_pidx + i, 0);
			data.imageUrl = pref.getString(pref_key_imageurl + i, "");
			data.thumbnailUrl = pref.getString(pref_key_thumburl + i, "");

			mListDownloaded.add(data);
		}
	}

	private void updateCheck() {
		// Each item is checked exactly when its pidx appears among the recorded entries, so every
		// fetch starts from the stored state.
		for (int i = 0; i < mListData.size(); i++) {
			UpdateData data = mListData.get(i);
			data.isCheck = false;
			for (int j = 0; j < mListDownloaded.size(); j++) {
				if (data.pidx == mListDownloaded.get(j).pidx) {
					data.isCheck = true;
					break;
				}
			}
		}
	}

	/**
	 * Writes the entry at index count and raises the stored count to count + 1; on tab 0 with
	 * count 2 this writes Update_Edit_Back_Pidx12 and sets Update_Edit_Back_Count1 to 3.
	 */
	private void saveDataInfo(UpdateData item, int count) {
		SharedPreferences pref = getSharedPreferences(
				"PhotoCrackerPro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(pref_key_count, count + 1);
		editor.putInt(pref_key_pidx + count, item.pidx);
		editor.putString(pref_key_imageurl + count, item.imageUrl);
		editor.putString(pref_key_thumburl + count, item.thumbnailUrl);
		// commit writes synchronously, which the download task relies on, since it calls this
		// repeatedly from its background thread.
		editor.commit();
	}

	/**
	 * Filled by saveData and read by the download task and by onProgressUpdate for the total
	 * shown.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();
	private void saveData() {
		mListDownloading.clear();
		for (int i = 0; i < mListData.size(); i++) {
			UpdateData data = mListData.get(i);
			// Only checked items are kept, and the task rewrites the list from zero, so unchecked
			// entries drop out of the recorded list.
			if (data.isCheck) {
				UpdateData item = new UpdateData();
				// In these copies isCheck means already downloaded: false sends the item to
				// download, and true reuses the local paths copied below.
				item.isCheck = false;
				item.pidx = data.pidx;
				item.imageUrl = data.imageUrl;
				item.thumbnailUrl = data.thumbnailUrl;

				for (int j = 0; j < mListDownloaded.size(); j++) {
					if (data.pidx == mListDownloaded.get(j).pidx) {
						UpdateData downloadData = mListDownloaded.get(j);
						item.isCheck = true;
						item.imageUrl = downloadData.imageUrl;
						item.thumbnailUrl = downloadData.thumbnailUrl;
						break;
					}
				}

				mListDownloading.add(item);
			}
		}

		// The download starts only when checkPoint reports success; on failure nothing happens and
		// the screen stays open.
		checkPoint(mListDownloading, new OnFinishCallbackListener() {

			@Override
			public void onRequestFinish() {
				new DownloadFileAsync().execute(new String[3]);
			}

			@Override
			public void onRequestFail() {
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.alert_downloading_imnage));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
				SharedPreferences pref = getSharedPreferences(
						"PhotoCrackerPro", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// The count is reset before any download, so the list is rebuilt from index zero
				// and a failed item is simply missing from it.
				editor.putInt(pref_key_count, 0);
				editor.commit();

			int count = 0;
			for (int i = 0; i < mListDownloading.size(); i++) {
				// Each item starts at 0%; the first value is the item's 1-based position, shown as
				// for example 2/5.
				publishProgress("" + (i + 1), "" + 0);

				UpdateData data = mListDownloading.get(i);

				if (!data.isCheck) {
					// Thumbnail
					String theImageUrl = data.thumbnailUrl;
					boolean isFinishThumb = false;

					String extString = theImageUrl.substring(theImageUrl
							.lastIndexOf(".") + 1);
					// The local name keeps the URL's extension; pidx 7 with a URL ending in .png
					// becomes thumb_7.png in the tab's folder.
					String localTheUrl = folder_name + "/thumb_" + data.pidx
							+ "." + extString;
					File checkFile = new File(localTheUrl);

					DefaultHttpClient httpclient = new DefaultHttpClient();

					try {
						HttpGet getRequest = new HttpGet(theImageUrl);
						HttpResponse response = httpclient
								.execute(getRequest);
						InputStream inputStream = response.getEntity()
								.getContent();
						FileOutputStream fos = new FileOutputStream(checkFile);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos);

						long totalSize = response.getEntity()
								.getContentLength();
						long downloadedSize = 0;

						int bytesRead = 0;
						byte buffer[] = new byte[10240];
						while ((bytesRead = inputStream.read(buffer)) > 0) {
							bos.write(buffer, 0, bytesRead);
							downloadedSize += bytesRead;
							// The percentage is bytes so far times 100 over the entity length;
							// 5120 of 10240 bytes gives 50.
							publishProgress("" + (i + 1),
									""
											+ (int) (downloadedSize * 100 / totalSize));
						}

						inputStream.close();
						bos.close();
						fos.close();

						isFinishThumb = true;
					} catch (Exception e) {
						Log.e("update", "thumbnail download failed", e);
						// A partial thumbnail file is removed when the download fails.
						checkFile.delete();
					}

					// A failed item is skipped without the final progress update
					if (!isFinishThumb) {
						continue;
					}

					// Second
					boolean isFinishImage = false;

					theImageUrl = data.imageUrl;
					String localImageUrl = "";

					httpclient = new DefaultHttpClient();

					try {
						extString = theImageUrl.substring(theImageUrl
								.lastIndexOf(".") + 1);
						localImageUrl = folder_name + "/img_" + data.pidx
								+ "." + extString;
						checkFile = new File(localImageUrl);

						HttpGet getRequest = new HttpGet(theImageUrl);
						HttpResponse response = httpclient
								.execute(getRequest);
						InputStream inputStream = response.getEntity()
								.getContent();
						FileOutputStream fos = new FileOutputStream(
								checkFile);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos);

						long totalSize = response.getEntity()
								.getContentLength();
						long downloadedSize = 0;

						int bytesRead = 0;
						byte buffer[] = new byte[102400];
						while ((bytesRead = inputStream
								.read(buffer)) > 0) {
							bos.write(buffer, 0, bytesRead);
							downloadedSize += bytesRead;
							publishProgress("" + (i + 1),
									""
											+ (int) (downloadedSize * 100 / totalSize));
						}

						inputStream.close();
						bos.close();
						fos.close();

						isFinishImage = true;
					} catch (Exception e) {
						Log.e("update", "image download failed", e);
						checkFile.delete();
						// The thumbnail is deleted as well, so no thumbnail is left without its
						// image.
						new File(localTheUrl).delete();
					}

					if (!isFinishImage) {
						continue;
					}

					// From here on the entry records local file paths instead of server URLs.
					data.thumbnailUrl = localTheUrl;
					data.imageUrl = localImageUrl;
					saveDataInfo(data, count);
					count++;
				} else {
					// Items already on disk are written again with their stored local paths, so
					// they keep their place in the rebuilt list.
					saveDataInfo(data, count);
					count++;
				}

				publishProgress("" + (i + 1), "" + 100);
			}
			// Returns null only when every item was recorded; any skip makes it return "fail".
			return count < mListDownloading.size() ? "fail" : null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			// progress[1] is the percentage for the current item, and progress[0] its position out
			// of mListDownloading.size().
			mProgressDialog.setProgress(Integer.parseInt(progress[1]));
			mProgressDialog.setProgressNumberFormat(progress[0] + "/"
					+ mListDownloading.size());

		}

		@Override
		protected void onPostExecute(String failure) {
			// Closes the progress dialog opened in onPreExecute.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

			Toast.makeText(ActivityUpdateEditFrameBack.this,
					failure != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
			// Success or failure, the result is RESULT_OK and the activity closes.
			setResult(RESULT_OK);
			finish();
		}
	}
}
