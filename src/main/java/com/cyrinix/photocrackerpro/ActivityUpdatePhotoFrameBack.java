/*
 * Lists photo-frame backgrounds from a server, lets the user tick some, and then downloads and
 * records the ticked ones. onCreate sizes the grid cells and calls setTab. setTab reads the
 * records already stored in SharedPreferences, then requests the server list, and updateCheck
 * pre-ticks server items whose pidx is already stored. The OK button runs saveData, which builds
 * mListDownloading from the ticked items and hands it to checkPoint. On success it starts
 * DownloadFileAsync, which rewrites the stored records from index 0, downloads files for new
 * items, and finishes the activity.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityUpdatePhotoFrameBack extends BaseActivity implements
		android.view.View.OnClickListener {
	
	/**
	 * Created in setGirdView only when still null, then reused for the list request.
	 */
	public Connector m_oConnector = null;
	
	/**
	 * setTab handles only type 0; other values keep the current keys and folder.
	 */
	int mType = 0;
	
	int SCREEN_WIDTH = 0;
	
	int MARGIN_SIZE = 0;
	
	int CELL_SIZE = 0;
	
	GridView mGridView;
	
	UpdateImageGridAdapter mAdapter;
	
	/**
	 * Records read back from preferences, used to mark items as already held and to reuse their
	 * stored paths.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	
	/**
	 * Shared with the grid adapter, so changing this list and calling notifyDataSetChanged redraws
	 * the grid.
	 */
	List<UpdateData> mListData = new ArrayList<UpdateData>();
	
	/**
	 * The count key holds the number of stored records, and each per-record key gets the index
	 * appended, so the third record's pidx lives under "Update_Photoframe_Back_Pidx2".
	 */
	String pref_key_count = "Update_Photoframe_Back_Count";
	
	String pref_key_imageurl = "Update_Photoframe_Back_ImageUrl";
	String pref_key_thumburl = "Update_Photoframe_Back_ThumbUrl";
	String pref_key_pidx = "Update_Photoframe_Back_Pidx";
	
	String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER;
	
	public static final int DIALOG_DOWNLOAD_PROGRESS 	= 3;

	ProgressDialog mProgressDialog;
	
	/**
	 * Built on the UI thread by saveData and then read by DownloadFileAsync on its background
	 * thread.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();
	
	@Override
	public void onBackPressed()
	{
		// Back goes through the same confirmation as the cancel button.
		confirmFinish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgCancel)
			confirmFinish();
		else if(v.getId() == R.id.imgOk)
			saveData();
	}
	
	RelativeLayout mLayoutBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_aticity_photoframe_frame);
		SMLog.e("DEBUG", String.format("ActivityUpdatePhotoFrameBack"));
		
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);
		
		mGridView = (GridView)findViewById(R.id.gridGallery);

		// The download task writes into this folder, so it must exist before any download starts.
		File mFolder = new File(CommonUtils.PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER);
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		
		// Must run before setGirdView, because the adapter is built with CELL_SIZE.
		getDisplaySize();
		
		setGirdView();
	}
	
	public void confirmFinish() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirm)
		.setMessage(R.string.confirm_cancel_update)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setNegativeButton(R.string.no, null).show();
	}
	
	private void getDisplaySize() 
	{
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(this).x;
		
		MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.f, getResources().getDisplayMetrics());
		int PADDING_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		// Three columns. For example, a 1080 px screen at density 3 gives a margin of 21 and
		// padding of 30, so the cell is (1080 - 42 - 60) / 3 = 326.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 2 - PADDING_SIZE * 2) / 3;
	}
	
	private void setGirdView() 
	{
		mAdapter = new UpdateImageGridAdapter(this, mListData, CELL_SIZE, 1.43f);
		mGridView.setAdapter(mAdapter);
		
		if(m_oConnector == null)
			m_oConnector = new Connector();
		
		setTab(0);
	}
	
	private void setTab(int i_type)
	{
		mType = i_type;
		if(mType == 0)
		{
			pref_key_count = "Update_Photoframe_Back_Count";
			pref_key_imageurl = "Update_Photoframe_Back_ImageUrl";
			pref_key_thumburl = "Update_Photoframe_Back_ThumbUrl";
			pref_key_pidx = "Update_Photoframe_Back_Pidx";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER;
		}
		// Stored records are loaded first so that updateCheck can match against them when the
		// server reply arrives.
		loadDownloadedData();
		
		loadData();
	}
	
	private void loadData() 
	{
		
		
		String[] names = { "PrivateKey" };
		// Sends mPrivateKey as the PrivateKey request parameter.
		String[] values = { mPrivateKey };
		m_oConnector.execAsyncMethod("PhotoFrame.asp", names, values, new Connector.Callback() {
					
			public void callFailed() {
				Toast.makeText(ActivityUpdatePhotoFrameBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}
					
			public void callFinished(Object i_oMsg, int i_nStatusCode) {
				
				// A non-200 status only shows a toast and leaves mListData as it was.
				if (i_nStatusCode == HttpURLConnection.HTTP_OK) {
					try {
						
						// Cleared only once a 200 reply has arrived, so a failed request keeps the
						// previous list.
						mListData.clear();
						Log.e("update", i_oMsg.toString());
						// Expects a "paramset" map holding a "photoframeinfo" list of per-frame
						// maps; any other shape lands in the outer catch and shows the failure
						// toast.
						final Map<String, Object> oMap = (Map<String, Object>)((Map<String, Object>)i_oMsg).get("paramset");
						
						List<Map<String, Object>> nList = (List<Map<String, Object>>) oMap.get("photoframeinfo");
						for(int i = 0 ; i < nList.size() ; i++)
						{
							Map<String, Object> oData = (Map<String, Object>) nList.get(i);
							// A missing field or a non-numeric pidx or imgcount skips only that
							// frame; the rest of the list still loads.
							try {
								UpdateData data = new UpdateData();
								data.pidx = Integer.parseInt(oData.get("pidx").toString());
								data.imageUrl 	= oData.get("simg").toString();
								data.thumbnailUrl 	= oData.get("timg").toString();
								data.count = Integer.parseInt(oData.get("imgcount").toString());
								
								List<Map<String, Object>> mListPosition = (List<Map<String, Object>>) oData.get("positioninfo");
								data.sxs = "";
								data.sys = "";
								data.exs = "";
								data.eys = "";
								
								// Joins the slot coordinates into one comma-separated string per
								// axis, in slot order. Two slots with sx 10 and 50 give sxs
								// "10,50", and an empty positioninfo leaves all four strings
								// empty.
								for(int k = 0; k < mListPosition.size(); k++)
								{
									Map<String, Object> slot = (Map<String, Object>) mListPosition.get(k);
									if(k == 0)
									{
										data.sxs 			= slot.get("sx").toString();
										data.sys			= slot.get("sy").toString();
										data.exs 		= slot.get("ex").toString();
										data.eys			= slot.get("ey").toString();
									}
									else
									{
										data.sxs 			+= "," + slot.get("sx").toString();
										data.sys 			+= "," + slot.get("sy").toString();
										data.exs			+= "," + slot.get("ex").toString();
										data.eys			+= "," + slot.get("ey").toString();
									}
								}
								data.paygb 	= oData.get("paygb").toString();
								data.point = oData.get("point").toString();
								data.buygb 	= oData.get("buygb").toString();
								data.progb 	= oData.get("progb").toString();
								data.newgb 	= oData.get("newgb").toString();
								mListData.add(data);
							} catch (Exception e) {
								continue;
							}
						}
						// Runs before the notify, so frames already held show ticked on the first
						// redraw.
						updateCheck();
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(ActivityUpdatePhotoFrameBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityUpdatePhotoFrameBack.this, R.string.failed_loading,Toast.LENGTH_SHORT).show();
				}
			}// end of public void callFinished(Object i_oMsg, int i_nStatusCode)
		}, this, true, true, true, "http://api.sample.example/API/");
	}
		
	private void loadDownloadedData() 
	{	
		mListDownloaded.clear();
		SharedPreferences preference;
		preference = getSharedPreferences("PhotoCrackerPro",
				Context.MODE_PRIVATE);
		// Reads records 0 to ncount-1, and missing keys fall back to 0 or "". The ImgCount and
		// Sx/Sy/Ex/Ey keys are fixed strings and are not taken from the pref_key fields.
		int ncount = preference.getInt(pref_key_count, 0);
		for (int i = 0; i < ncount; i++) {

			UpdateData data = new UpdateData();
			
			data.pidx = preference.getInt(pref_key_pidx + i, 0);
			data.imageUrl = preference.getString(pref_key_imageurl + i, "");
			data.thumbnailUrl = preference.getString(pref_key_thumburl + i, "");
			data.count = preference.getInt("Update_Photoframe_Back_ImgCount" + i, 0);
			
			data.sxs = preference.getString("Update_Photoframe_Back_Sx" + i, "");
			data.sys = preference.getString("Update_Photoframe_Back_Sy" + i, "");
			data.exs = preference.getString("Update_Photoframe_Back_Ex" + i, "");
			data.eys = preference.getString("Update_Photoframe_Back_Ey" + i, "");
			
			mListDownloaded.add(data);
		}
	}
	
	/**
	 * Ticks an item when its pidx equals the pidx of any stored record and unticks it otherwise.
	 */
	private void updateCheck() {
		for (int i = 0; i < mListData.size(); i++) {
			UpdateData sInfo = mListData.get(i);
			sInfo.isCheck = false;
			for (int j = 0; j < mListDownloaded.size(); j++) {
				if (sInfo.pidx == mListDownloaded.get(j).pidx) {
					sInfo.isCheck = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Writes the record at index i and sets the count to i + 1. Calling it with 0, 1, 2 in order
	 * therefore leaves the count equal to the number of records written. commit writes
	 * synchronously.
	 */
	private void saveDataInfo(UpdateData data, int i) 
	{
		SharedPreferences preference;
		preference = getSharedPreferences("PhotoCrackerPro",
				Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt(pref_key_count, i + 1);

		edit.putInt(pref_key_pidx + i, data.pidx);
		edit.putString(pref_key_imageurl + i, data.imageUrl);
		edit.putString(pref_key_thumburl + i, data.thumbnailUrl);
		edit.putInt("Update_Photoframe_Back_ImgCount" + i, data.count);
		edit.putString("Update_Photoframe_Back_Sx" + i, data.sxs);
		edit.putString("Update_Photoframe_Back_Sy" + i, data.sys);
		edit.putString("Update_Photoframe_Back_Ex" + i, data.exs);
		edit.putString("Update_Photoframe_Back_Ey" + i, data.eys);
		edit.commit();
	}
	
	private void saveData() {

		// Unticked frames are left out here, so they drop out of the stored records when the task
		// rewrites them.
		mListDownloading.clear();
		
		for (int i = 0; i < mListData.size(); i++) {
			UpdateData data = mListData.get(i);
			
			if (data.isCheck) {

				UpdateData ninfo = new UpdateData();
				// isCheck on the copy means the frame is already stored. It starts false and is
				// set true on a pidx match, and then the stored local paths replace the server
				// URLs.
				ninfo.isCheck = false;
				ninfo.pidx = data.pidx;
				ninfo.imageUrl = data.imageUrl;
				ninfo.thumbnailUrl = data.thumbnailUrl;

				ninfo.sxs = data.sxs;
				ninfo.sys = data.sys;
				ninfo.exs = data.exs;
				ninfo.eys = data.eys;
				
				for (int j = 0; j < mListDownloaded.size(); j++) {
					if (data.pidx == mListDownloaded.get(j).pidx) {
						UpdateData loadinfo = mListDownloaded.get(j);
						ninfo.isCheck = true;
						ninfo.imageUrl = loadinfo.imageUrl;
						ninfo.thumbnailUrl = loadinfo.thumbnailUrl;
						break;
					}
				}
				mListDownloading.add(ninfo);
			}
		}

		// The download starts only from onRequestFinish; on failure nothing is downloaded and the
		// activity stays open.
		checkPoint(mListDownloading, new OnFinishCallbackListener() {
			
			public void onRequestFinish() {
				new DownloadFileAsync().execute(new String[3]);
			}
			
			public void onRequestFail() {
				return;
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed through showDialog and dismissDialog. The instance is kept in mProgressDialog so
		// that onProgressUpdate can move its 0–100 bar.
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setMessage(getResources().getString(R.string.alert_downloading_imnage));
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

				SharedPreferences preference;
				preference = getSharedPreferences("PhotoCrackerPro",
						Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				// Resets the count to 0 so that records are renumbered from index 0 as
				// saveDataInfo is called. Older entries past the new count stay in the file but
				// are never read.
				edit.putInt(pref_key_count, 0);
				edit.commit();
			
			int count = 0;
			for (int i = 0; i < mListDownloading.size(); i++) {
				// Progress values are strings: element 0 is the 1-based item number and element 1
				// is a percent.
				publishProgress("" + (i + 1), "" + 0);
				UpdateData data = mListDownloading.get(i);
				// Frames already held are not downloaded again; their record is only re-saved
				// under its new index.
				if (data.isCheck) {
					saveDataInfo(data, count);
					count++;
				} else {
					
					String szUrlFile = data.thumbnailUrl;
					// The extension is the text after the last '.' in the URL, so ".../a.png"
					// gives "png" and the file name thumb_<pidx>.png.
					String szFormat = szUrlFile.substring(szUrlFile
							.lastIndexOf(".") + 1);
					
					String distFileThumb = folder_name + "/thumb_"
							+ data.pidx + "." + szFormat;
					File file_thumb = new File(distFileThumb);
					
					String distFileImg = "";
					
					try 
					{
						// 썸네일 다운로드
						HttpClient client = new DefaultHttpClient();
						HttpGet httpget = new HttpGet(data.thumbnailUrl);
						HttpResponse response = client.execute(httpget);
						InputStream inputStream = response.getEntity()
								.getContent();
						FileOutputStream fos = new FileOutputStream(file_thumb);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						long fileLen = response.getEntity().getContentLength();
						byte[] buffer = new byte[10 * 1024];
						int byteCount = 0;
						int totalCount = 0;;
						while ((byteCount = inputStream.read(buffer)) > 0) {
							bos.write(buffer, 0, byteCount);
							totalCount += byteCount;
							// Percent of bytes received against Content-Length; for example, 5120
							// bytes out of 20480 gives 25.
							long progress = (totalCount * 100) / fileLen;
							publishProgress((i+1) + "", progress + "");
						}
						inputStream.close();
						bos.close();
						fos.close();
						
						// 이미지 다운로드
						String szUrlFileImg = data.imageUrl;
						String szFormatImg = szUrlFileImg.substring(szUrlFileImg
								.lastIndexOf(".") + 1);
						distFileImg = folder_name + "/img_" + data.pidx
								+ "." + szFormatImg;
						
						File file_img = new File(distFileImg);
						
					
						client = new DefaultHttpClient();
						httpget = new HttpGet(data.imageUrl);
						response = client.execute(httpget);
						inputStream = response
								.getEntity().getContent();
						fos = new FileOutputStream(file_img);
						bos = new BufferedOutputStream(fos);

						fileLen = response.getEntity().getContentLength();
						buffer = new byte[100 * 1024];
						byteCount = 0;
						totalCount = 0;
						while ((byteCount = inputStream.read(buffer)) > 0) {
							bos.write(buffer, 0, byteCount);
							totalCount += byteCount;
							long progress = (totalCount * 100) / fileLen;
							publishProgress((i + 1) + "", progress + "");
						}
						inputStream.close();
						bos.close();
						fos.close();

					} catch (Exception e) 
					{
						// Any exception skips the frame without saving its record. The count then
						// stays below the list size, and the task reports failure.
						continue;
					}
						
					// The record now holds local file paths instead of URLs, so a later
					// loadDownloadedData returns these paths.
					data.thumbnailUrl = distFileThumb;
					data.imageUrl = distFileImg;
					
					saveDataInfo(data, count);
					count++;
				}
				publishProgress((i + 1) + "", "" + 100);
			}

			// Returns null only when every frame in the list was saved.
			return count < mListDownloading.size() ? "fail" : null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread, so it can touch the dialog directly.
			mProgressDialog.setProgress(Integer.parseInt(progress[1]));
			mProgressDialog.setProgressNumberFormat(progress[0] + "/"
					+ mListDownloading.size());
		}

		@Override
		protected void onPostExecute(String failure) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

			// Whether it succeeds or fails, the activity returns RESULT_OK and closes after the
			// toast.
			Toast.makeText(ActivityUpdatePhotoFrameBack.this, failure != null ? R.string.failed_loading : R.string.success_download,
					Toast.LENGTH_SHORT).show();
			
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
