/*
 * Lets the user pick collage background images from a server list in one of two categories,
 * download the chosen ones and record them in SharedPreferences. onCreate sizes the grid, and
 * setGirdView builds the adapter and connector, then calls setTab(0). setTab switches the
 * preference keys and folder, loads the saved list, then requests the server list, whose reply
 * fills mListData and marks saved items. The OK button runs saveData, which builds
 * mListDownloading and, through checkPoint's finish callback, starts DownloadFileAsync. The task
 * writes files and preference slots using whichever tab's keys and folder were set last.
 */
package com.cyrinix.photocrackerpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityUpdateCollageBack extends BaseActivity implements View.OnClickListener{
	
	 /**
	  * Id used with showDialog and dismissDialog; onCreateDialog builds the horizontal progress
	  * dialog for it.
	  */
	 public static final int DIALOG_DOWNLOAD_PROGRESS = 3;
	
	 GridView mGridView;
	 RelativeLayout mLayoutBack;
	
	 public Connector m_oConnector = null;
	 
	 UpdateImageGridAdapter mAdapter;
	 ProgressDialog mProgressDialog;
	 /**
	  * 0 selects the first category (code C01, keys ending in 1, FOLDER1); any other value selects
	  * the second.
	  */
	 int mType = 0;/* Type1, Type2*/
	 
	 int SCREEN_WIDTH = 0;
	 int MARGIN_SIZE = 0;
	 int CELL_SIZE = 0;
	 
	 /**
	  * mListDownloaded holds the items saved in preferences for the current tab and is rebuilt by
	  * loadDownloadedData on each tab switch.
	  */
	 List<UpdateData> mListDownloaded = new ArrayList<>();
	 /**
	  * The adapter is given this same list, so clearing and refilling it in loadData and then
	  * calling notifyDataSetChanged refreshes the grid.
	  */
	 List<UpdateData> mListData = new ArrayList<>();
	 
	 /**
	  * These four key prefixes and folder_name are rewritten by setTab and read by saveDataInfo
	  * and the download task.
	  */
	 String pref_key_count = "Update_Collage_Back_Count1";
	 String pref_key_imageurl = "Update_Collage_Back_ImageUrl1";
	 String pref_key_thumburl = "Update_Collage_Back_ThumbUrl1";
	 String pref_key_pidx = "Update_Collage_Back_Pidx1";
	 String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER1;
	 
	 @Override
	public void onBackPressed() {
		confirmFinish();
	}
	 
	@Override
	public void onClick(View v) {
		// Cancel asks for confirmation before closing; OK starts saving without a prompt.
		if(v.getId() == R.id.imgCancel){
			confirmFinish();
		} else if(v.getId() == R.id.imgOk){
			saveData();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_aticity_collage_frame);
		SMLog.e("DEBUG", String.format("ActivityUpdateCollageBack"));
		
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);
		
		mGridView = (GridView)findViewById(R.id.gridGallery); 
		
		// Both category folders are created up front so a download into either tab's folder has an
		// existing parent directory.
		File fi = new File(CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER1);
		if (!fi.exists()) {
			fi.mkdirs();
		}
		
		fi = new File(CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER2);
		if (!fi.exists()) {
			fi.mkdirs();
		}
		
		RadioGroup rd = (RadioGroup) findViewById(R.id.rg_shape);
		rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the common button selects the second tab.
				if (checkedId == R.id.rbtn_cate_common)
					setTab(0);
				else
					setTab(1);
			}
		});
	
		getDisplaySize();
		setGirdView();
	}
	
	public void confirmFinish() {
		new AlertDialog.Builder(this)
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

				})
		.setNegativeButton(R.string.no, null)
		.show();
	}
	
	private void getDisplaySize(){
        SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		int gridview_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*10, getResources().getDisplayMetrics());
		// Worked example: a 1080 px wide screen at density 3 gives a margin of 21 and a padding of
		// 30, so (1080 - 42 - 60) / 3 = 326 px per cell.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*2 - gridview_padding*2) / 3;
    }
	
	private void setGirdView(){
		
		mAdapter = new UpdateImageGridAdapter(ActivityUpdateCollageBack.this, mListData, CELL_SIZE, 1.43f);
		mGridView.setAdapter(mAdapter);
		
		// The connector is created once and reused for every tab switch.
		if(m_oConnector == null)
			m_oConnector = new Connector();
		
		setTab(0);
	}
	
	
	private void setTab(int type){
		mType = type;
		
		// The keys must be set before loadDownloadedData, which reads them. The saved list is
		// loaded before the request so that updateCheck can compare against it when the reply
		// arrives.
		if (mType == 0) {
			pref_key_count = "Update_Collage_Back_Count1";
			pref_key_imageurl = "Update_Collage_Back_ImageUrl1";
			pref_key_thumburl = "Update_Collage_Back_ThumbUrl1";
			pref_key_pidx = "Update_Collage_Back_Pidx1";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER1;
		} else {
			pref_key_count = "Update_Collage_Back_Count2";
			pref_key_imageurl = "Update_Collage_Back_ImageUrl2";
			pref_key_thumburl = "Update_Collage_Back_ThumbUrl2";
			pref_key_pidx = "Update_Collage_Back_Pidx2";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_COLLAGE_FRAME_FOLDER2;
		}
		
		loadDownloadedData();
		loadData();
	}
	
	private void loadData(){
		String []key = {"CateCode", "PrivateKey"};
    	// CateCode selects the category; mPrivateKey is passed through unchanged.
    	String []val = {(mType == 0) ? "C01" : "C02", mPrivateKey};
    	m_oConnector.execAsyncMethod("Collage.asp", key, val, new Connector.Callback() {

			@Override
			public void callFailed() {
				Toast.makeText(ActivityUpdateCollageBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void callFinished(Object result, int rescode) {
				if (rescode == HttpURLConnection.HTTP_OK) {
					try {
						// The list is cleared only on an HTTP OK reply; on any other outcome the
						// grid keeps its earlier contents.
						mListData.clear();
						Log.e("update", result.toString());
						
						Map map = (Map) result;
						map = (Map) map.get("paramset");
						ArrayList<Map> listValue = (ArrayList<Map>) map.get("collageinfo");
						
						for (int i = 0; i < listValue.size(); i++) {
							map = listValue.get(i);
							// An entry with a missing field or a non-numeric pidx throws here and
							// is skipped; the remaining entries are still added.
							try {
								UpdateData data = new UpdateData();
								data.pidx = Integer.parseInt(map.get("pidx").toString());
								data.imageUrl = map.get("simg").toString();
		   						data.thumbnailUrl = map.get("timg").toString();
		   						data.paygb = map.get("paygb").toString();
		   						data.point = map.get("point").toString();
		   						data.buygb = map.get("buygb").toString();
		   						data.progb = map.get("progb").toString();
								mListData.add(data);
							}catch(Exception e){}
						}
						
						// Marking runs before the notify so the grid shows saved items as checked.
						updateCheck();
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(ActivityUpdateCollageBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(ActivityUpdateCollageBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}
		}
		, ActivityUpdateCollageBack.this
		, true, false, true
		, "http://collage.example/API/");
	}
	
	/**
	 * Reads the count, then slot i from each key prefix plus i. An absent count gives an empty
	 * list, and an absent slot gives pidx 0 and empty strings.
	 */
	private void loadDownloadedData(){
		int count = 0;
		UpdateData data;
		
		mListDownloaded.clear();
		
		count = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).getInt(pref_key_count, 0);
		
		for(int i = 0; i < count; i++){
			data = new UpdateData();
			data.pidx = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).getInt(pref_key_pidx + i, 0);
			data.imageUrl = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).getString(pref_key_imageurl + i, "");
			data.thumbnailUrl = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).getString(pref_key_thumburl + i, "");
			
			mListDownloaded.add(data);
		}
	}
	
	/**
	 * A server item is checked exactly when some saved item has the same pidx. This resets every
	 * flag first, so stale checks from an earlier reply do not survive.
	 */
	private void updateCheck(){
		UpdateData data;
		for(int i = 0; i < mListData.size(); i++){
			data = mListData.get(i);
			data.isCheck = false;
			
			for(int j = 0; j < mListDownloaded.size(); j++){
				if(data.pidx == mListDownloaded.get(j).pidx){
					data.isCheck = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Writes slot count and sets the stored count to count + 1. Calling it with 0, 1 and 2 leaves
	 * a contiguous list of three. commit is synchronous, and here it runs on the task's background
	 * thread.
	 */
	private void saveDataInfo(UpdateData data, int count){
		SharedPreferences.Editor editor = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).edit();
		editor.putInt(pref_key_count, count+1);
		editor.putInt(pref_key_pidx + count, data.pidx);
		editor.putString(pref_key_imageurl + count, data.imageUrl);
		editor.putString(pref_key_thumburl + count, data.thumbnailUrl);
		editor.commit();
	}
	
	/**
	 * Filled by saveData; read on the background thread by doInBackground and on the UI thread by
	 * onProgressUpdate for the total.
	 */
	List<UpdateData> mListDownloading = new ArrayList<>();
	private void saveData(){
		UpdateData dataAll, dataDown, dataLoad;
		mListDownloading.clear();
		for(int i = 0; i < mListData.size(); i++){
			dataAll = mListData.get(i);
			// Only checked items go forward. Because the task resets the stored count, saved items
			// that are no longer checked drop out of the saved list.
			if(dataAll.isCheck){
				dataDown = new UpdateData();
				// In this list isCheck means the item is already stored locally, so the task
				// records it again without downloading.
				dataDown.isCheck = false;
				dataDown.pidx = dataAll.pidx;
				dataDown.imageUrl = dataAll.imageUrl;
				dataDown.thumbnailUrl = dataAll.thumbnailUrl;
				
				// Already downloaded items keep their local file paths
				for(int j = 0; j < mListDownloaded.size(); j++){
					dataLoad = mListDownloaded.get(j); 
					
					if(dataAll.pidx == dataLoad.pidx){
						dataDown.isCheck = true;
						// For a saved item these values are the local file paths written by an
						// earlier download, not server URLs.
						dataDown.imageUrl = dataLoad.imageUrl;
						dataDown.thumbnailUrl = dataLoad.thumbnailUrl;
						break;
					}
				}
				
				mListDownloading.add(dataDown);
			}
		}
		
		// The download starts only from the finish callback. On failure nothing happens and the
		// activity stays open.
		checkPoint(mListDownloading, new OnFinishCallbackListener() {
			@Override
			public void onRequestFinish() {
				DownloadFileAsync downloadthumb = new DownloadFileAsync();
	    		// The three null parameters are never read by doInBackground.
	    		downloadthumb.execute(new String[3]);
			}
			@Override
			public void onRequestFail() {}
    	});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	        case DIALOG_DOWNLOAD_PROGRESS :
	        	// The dialog is shown from onPreExecute on the UI thread before doInBackground
	        	// runs, so mProgressDialog exists before the first progress update.
	        	mProgressDialog = new ProgressDialog(this);
	        	mProgressDialog.setMessage(getResources().getString(R.string.alert_downloading_imnage));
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
		protected String doInBackground(String... params) {
			// The stored count is reset to 0 first, so the tab's saved list holds only the items
			// saved below (none when nothing is chosen or every download fails); earlier pidx/url
			// keys stay in preferences but are no longer read.
				SharedPreferences.Editor editor = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE).edit();
	        	editor.putInt(pref_key_count, 0);
	        	editor.commit();
				int savedCount = 0;
				
				// savedCount counts only the items actually saved, so slots stay contiguous from 0
				// even when a download fails and is skipped; slot i is keyed by pref_key_* plus i.
				for(int f = 0; f < mListDownloading.size(); f++){
					// A one-based item number, shown as "f_idx/total" in the dialog.
					int f_idx = f+1;
					publishProgress("" + f_idx, ""+0);
					
					UpdateData data = mListDownloading.get(f);
					if(data.isCheck){
						saveDataInfo(data, savedCount);
						savedCount++;
					}else{
						String thumbname = data.thumbnailUrl;
						// The extension is the text after the last dot. For example, a URL ending
						// in b.png gives png and the file thumb_12.png for pidx 12; a URL with no
						// dot yields the whole URL.
						String ext = thumbname.substring(thumbname.lastIndexOf(".") + 1);
						String fname_thumb = folder_name + "/thumb_" + data.pidx + "." + ext;
						File newThumbFile = new File(fname_thumb);
						
						boolean success_thumb = false;
						try {
							HttpClient httpClient= new DefaultHttpClient();
							HttpGet request = new HttpGet(thumbname);
							HttpResponse response = httpClient.execute(request);
							InputStream is = response.getEntity().getContent();
							FileOutputStream fos = new FileOutputStream(newThumbFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
				
							long total = 0;
							long lenghtOfFile = response.getEntity().getContentLength();
							
							int read = 0;
							byte []buffer = new byte[10240];
							while((read = is.read(buffer)) > 0) {
								bos.write(buffer, 0, read);
								total += read;
								// Percent of the reported length. For example, 5120 of 20480 bytes
								// gives 25.
								int prog = (int)((total*100)/lenghtOfFile);
								publishProgress("" + f_idx, ""+prog);
							}
							
							is.close();
							bos.close();
							fos.close();
							
							success_thumb = true;
						} catch (Exception e) {
						}
						
						// The full image is fetched only after its thumbnail succeeded. A
						// thumbnail whose image then fails stays on disk but is not recorded.
						if (success_thumb) {
							boolean success = false;
							String url = data.imageUrl;
							String ext1 = url.substring(url.lastIndexOf(".") + 1);
							String fname = folder_name + "/img_" + data.pidx + "." + ext1;
							File newFile = new File(fname);
							try {
								HttpClient httpClient= new DefaultHttpClient();
								HttpGet request = new HttpGet(url);
								HttpResponse response = httpClient.execute(request);
								InputStream is = response.getEntity().getContent();
								FileOutputStream fos = new FileOutputStream(newFile);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
					
								long total = 0;
								long lenghtOfFile = response.getEntity().getContentLength();
								
								int read = 0;
								byte []buffer = new byte[1024*100];
								while((read = is.read(buffer)) > 0) {
									bos.write(buffer, 0, read);
									total += read;
									int prog = (int)((total*100)/lenghtOfFile);
									publishProgress("" + f_idx, ""+prog);
								}
								
								is.close();
								bos.close();
								fos.close();
								
								success = true;
							} catch (Exception e) {
							}
		
							if(success){
								// The URLs are replaced by the local paths before saving, which is
								// why later runs treat the stored values as file paths.
								data.thumbnailUrl = fname_thumb;
								data.imageUrl = fname;
								saveDataInfo(data, savedCount);
								savedCount++;
							} else {
								// Skipping here leaves savedCount unchanged and omits the final
								// 100 percent update for this item.
								continue;
							}
						} else {
							continue;
						}
					}
					
					publishProgress("" + f_idx, ""+100);
				}
			
			// Returns "fail" when any chosen item was not saved. An empty list, or one where every
			// item was saved, returns null.
			return savedCount < mListDownloading.size() ? "fail" : null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// progress[1] is the percent of the current file; progress[0] is the item number.
			mProgressDialog.setProgress(Integer.parseInt(progress[1]));
			mProgressDialog.setProgressNumberFormat(progress[0]+"/"+mListDownloading.size());
		}

		@Override
		protected void onPostExecute(String result) {
			// The activity closes even when some downloads failed; those items are absent from the
			// saved list and the message says the loading failed.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			setResult(RESULT_OK);
			finish();
			// The toast is created after finish is called; it reports success only when the task
			// returned null.
			Toast.makeText(ActivityUpdateCollageBack.this, result != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
		}
	}
}
