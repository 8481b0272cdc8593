/*
 * Shows a grid of Polaroid back images offered by the server, lets the user pick some, downloads
 * the new picks and records them in SharedPreferences. Startup sizes the grid cells, then setTab
 * picks the preference keys and folder, reads the stored list and requests the server list; when
 * the reply arrives, items already stored are marked checked. The OK button builds a download
 * list, passes it through checkPoint and then runs DownloadFileAsync. That task rebuilds the
 * stored list from index zero, fetching the thumbnail and then the image for each new item, and
 * closes the activity when done.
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

public class ActivityUpdatePolaroidBack extends BaseActivity implements View.OnClickListener{
	public static final int DIALOG_DOWNLOAD_PROGRESS = 3;
	public Connector m_oConnector = null;
	RelativeLayout mLayoutBack;
	GridView mGridView;
	UpdateImageGridAdapter mAdapter;
    ProgressDialog mProgressDialog;
    
    /**
     * Selects which preference keys and folder setTab uses; 0 is the only value handled, and
     * setGirdView always passes 0.
     */
    int mType = 0;
    
    int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	
	/**
	 * mListDownloaded mirrors what preferences record as saved. mListData holds the server list
	 * and is the same list object the grid adapter is built over, so clearing it, refilling it and
	 * calling notifyDataSetChanged is how the grid refreshes.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	List<UpdateData> mListData = new ArrayList<UpdateData>();
	
	/**
	 * These keys and folder_name start with Photoframe values; setTab replaces them when mType is
	 * 0, so every read and write below uses the Polaroid ones. Entry i is stored under the key
	 * plus its index, for example "Update_Polaroid_Back_Pidx2", and the count key says how many
	 * indexes are valid.
	 */
	String pref_key_count = "Update_Photoframe_Back_Count";
	String pref_key_imageurl = "Update_Photoframe_Back_ImageUrl";
	String pref_key_thumburl = "Update_Photoframe_Back_ThumbUrl";
	String pref_key_pidx = "Update_Photoframe_Back_Pidx";
	String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_PHOTOFRAME_FRAME_FOLDER;
		
	/**
	 * Snapshot of the checked items built by saveData; DownloadFileAsync reads it on its worker
	 * thread, and onProgressUpdate reads its size for the total.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();

	/**
	 * Back and the cancel button both go through confirmFinish, so leaving without saving always
	 * asks first.
	 */
	@Override
	public void onBackPressed() {
		confirmFinish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgCancel) {
			confirmFinish();
		} else if(v.getId() == R.id.imgOk) {
			saveData();
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_aticity_polarid);
		SMLog.e("DEBUG", String.format("ActivityUpdatePolaroidBack"));
		
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.gridGallery);
		
		//directory
		File folderUpdate = new File(CommonUtils.PHOTOCRACKER_UPDATE_POLAROID_FRAME_FOLDER);
		if(!folderUpdate.exists()) 
			folderUpdate.mkdirs();
		
		// This must run before setGirdView, because the adapter receives CELL_SIZE when it is
		// constructed.
		getDisplaySize();
		setGirdView();
	}
	
	public void confirmFinish() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.confirm)
		.setMessage(R.string.confirm_cancel_update)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	finish();
	            }
		}).setNegativeButton(R.string.no, null).show();
	}

	private void getDisplaySize(){
		SCREEN_WIDTH =(int)CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		int PADDING_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// Three columns share the width left after two margins and two paddings. For example, a
		// screen 1080 px wide at density 3 gives a margin of 21 and a padding of 30, so (1080 - 42
		// - 60) / 3 = 326 px per cell.
		CELL_SIZE = (SCREEN_WIDTH-MARGIN_SIZE*2-PADDING_SIZE*2)/3;	
	}
	
	private void setGirdView(){
		mAdapter = new UpdateImageGridAdapter(this , mListData, CELL_SIZE, 1.125f);
		mGridView.setAdapter(mAdapter);
		if(m_oConnector == null)
			m_oConnector = new Connector();
		
		setTab(0);
	}	
	
	private void setTab(int type){		
		mType = type;
		if(mType == 0){
			//polaroid
			pref_key_count = "Update_Polaroid_Back_Count";
			pref_key_imageurl = "Update_Polaroid_Back_ImageUrl";
			pref_key_thumburl = "Update_Polaroid_Back_ThumbUrl";
			pref_key_pidx = "Update_Polaroid_Back_Pidx";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_POLAROID_FRAME_FOLDER;
		} 

		// Stored data is loaded first so that updateCheck can compare against it when the
		// asynchronous server reply arrives.
		loadDownloadedData();
		loadData();			
	}	
	
	private void loadData(){
		String[] keys = {"PrivateKey"};
		String[] values = {mPrivateKey};
		
		String func	= "polaroidinfo";
		String url	= "Polaroid.asp";
		String URL = "http://service.example/API/";	
		
		m_oConnector.execAsyncMethod(url, keys, values, new Connector.Callback(){
			
			@Override
			public void callFinished(Object _oResponse, int _iStatusCode) {
				if(_iStatusCode == HttpURLConnection.HTTP_OK){
					try {
						mListData.clear();
						Log.e("update", _oResponse.toString());
						
						// The expected shape is a map whose "paramset" entry maps "polaroidinfo"
						// to a list of item maps; a missing level or a wrong type throws here and
						// falls through to the failure toast.
						Map<String,Object> _oResultMap = (Map<String,Object>)_oResponse;
						Map<String,Object> _oParamsetMap = (Map<String,Object>)_oResultMap.get("paramset");
						ArrayList<Object> _oArrayInfo = (ArrayList<Object>)_oParamsetMap.get(func);

						for(int i=0; i<_oArrayInfo.size(); i++){
							Map<String, Object> item = (Map<String, Object>)_oArrayInfo.get(i);
							// Each item is parsed on its own: a missing field (toString on null)
							// or a non-numeric pidx skips only that item.
							try {
								UpdateData data = new UpdateData();
								data.pidx 	= Integer.parseInt(item.get("pidx").toString());
								data.imageUrl = item.get("simg").toString();
								data.thumbnailUrl = item.get("timg").toString();
								data.paygb = item.get("paygb").toString();
								data.point = item.get("point").toString();
								data.buygb = item.get("buygb").toString();
								data.progb = item.get("progb").toString();
								data.newgb = item.get("newgb").toString();
								mListData.add(data);
							} catch (Exception e) {}
						}
						
						// Items already stored are marked before the grid refreshes, so they
						// appear as checked.
						updateCheck();
						mAdapter.notifyDataSetChanged();	
					} catch (Exception e) {
						Toast.makeText(ActivityUpdatePolaroidBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}	
				} else {			
					Toast.makeText(ActivityUpdatePolaroidBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void callFailed() {
				Toast.makeText(ActivityUpdatePolaroidBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}
			
		}, ActivityUpdatePolaroidBack.this, true, true, true, URL);
	}
		
	private void loadDownloadedData(){
		mListDownloaded.clear();
		
    	// Entries are read back in index order from 0 to count-1; with no saved count the list
    	// stays empty.
    	SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
    	int count = pref.getInt(pref_key_count, 0);
    	for(int i=0;i<count;i++){
			UpdateData data  = new UpdateData();
			data.pidx = pref.getInt(pref_key_pidx+i, 0);
			data.imageUrl = pref.getString(pref_key_imageurl+i, "");
			data.thumbnailUrl = pref.getString(pref_key_thumburl+i, "");
			mListDownloaded.add(data);
		}    	
	}
	
	/**
	 * Matching is by pidx only. isCheck is reset first, so an item with no match ends up false.
	 */
	private void updateCheck(){
		for(int i=0;i< mListData.size();i++){
			UpdateData data = mListData.get(i);
			data.isCheck = false;
			for(int j=0;j<mListDownloaded.size();j++){
				if(data.pidx == mListDownloaded.get(j).pidx){
					data.isCheck = true;
					break;
				}
			}
		}
	}
	
	private void saveDataInfo(UpdateData data, int pos){
    	SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();		
		// The count is written as pos+1 on every save, so after indexes 0, 1 and 2 are saved in
		// order it reads 3. Entries beyond the count stay in preferences but loadDownloadedData
		// ignores them.
		editor.putInt(pref_key_count, pos+1);	
		editor.putInt(pref_key_pidx+pos, data.pidx);
		editor.putString(pref_key_imageurl+pos, data.imageUrl);
		editor.putString(pref_key_thumburl+pos, data.thumbnailUrl);
		editor.commit();
	}
	
	/**
	 * Only checked items go into the download list. An item whose pidx is already stored keeps
	 * isCheck true and takes its stored local paths instead of the server URLs, so the task
	 * re-saves it without downloading. Stored items the user left unchecked are not carried over,
	 * so they drop out of the saved list once the task resets the count.
	 */
	private void saveData(){
    	mListDownloading.clear();
		for(int i=0;i<mListData.size();i++){
			UpdateData data = mListData.get(i);
			if(data.isCheck == true){
				UpdateData d = new UpdateData();
				d.isCheck = false;
				d.pidx = data.pidx;
				d.imageUrl = data.imageUrl;
				d.thumbnailUrl = data.thumbnailUrl;				
				for(int j=0;j<mListDownloaded.size();j++){		
					if(data.pidx == mListDownloaded.get(j).pidx){
						d.isCheck = true;
						d.imageUrl = mListDownloaded.get(j).imageUrl;
						d.thumbnailUrl = mListDownloaded.get(j).thumbnailUrl;						
						break;
					}
				}					
				mListDownloading.add(d);
			}
		}
		
		// Downloading starts only from onRequestFinish; onRequestFail does nothing, so the
		// activity stays open.
		checkPoint(mListDownloading, new OnFinishCallbackListener(){

			@Override
			public void onRequestFinish() {
				new DownloadFileAsync().execute();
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
	        // The dialog is kept in mProgressDialog because onProgressUpdate writes into it
	        // directly.
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getResources().getString(R.string.alert_downloading_imnage));
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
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

	        	// The count is reset to zero before any item is written, so the saved list is
	        	// rebuilt from scratch and an interrupted run keeps only the entries saved so far.
	        	SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
	        	SharedPreferences.Editor editor = pref.edit();		
	    		editor.putInt(pref_key_count, 0);	
	    		editor.commit();	    		
	    	 
	        // pos counts the items saved so far and is also the next free preference index. Failed
	        // items don't advance it, so later items close the gap: with three items and the
	        // second failing, entries land at indexes 0 and 1 and the count is 2.
	        int pos = 0;
	        for(int i=0;i<mListDownloading.size();i++){
	            // Each progress update carries the 1-based item number and a percentage.
	            publishProgress(String.valueOf(i+1),String.valueOf(0));
	            UpdateData ddata = mListDownloading.get(i);
	            if(ddata.isCheck == true){
	            	// already downloaded: only store its info again
	            	pos++;
	            	saveDataInfo(ddata, pos-1);
	            } else {
		            boolean bSaved = true;
		        	// The extension is the text after the last dot in the URL, so a thumbnail URL
		        	// ending in b.png is saved as thumb_<pidx>.png in the folder.
		        	String str = ddata.thumbnailUrl.substring(ddata.thumbnailUrl.lastIndexOf(".")+1);
			        String sThumbFile = folder_name+"/thumb_"+ddata.pidx+"."+str;
			        String sImageFile = "";
			        File f = new File(sThumbFile);
		        	try {
		        		HttpClient httpClient = new DefaultHttpClient();
		    	        HttpResponse response = httpClient.execute(new HttpGet(ddata.thumbnailUrl));
		    	        InputStream inputStream = response.getEntity().getContent();
		    	        FileOutputStream fileOutputStream = new FileOutputStream(f);
		    	        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
		    	  
		    	        int total = 0;
		    	        int count;
		    	        // The percentage is bytes so far times 100 divided by the declared length;
		    	        // 5120 of 10240 bytes gives 50.
		    	        long fileSize = response.getEntity().getContentLength();
		    	        byte[] buffer = new byte[1024 * 10];
		    	        while ((count = inputStream.read(buffer)) > 0) {
		    	            bufferedOutputStream.write(buffer, 0, count);
		    	            total += count;
		    	            publishProgress(String.valueOf(i+1),String.valueOf((total * 100) / fileSize));
		    	        }
		    	  
		    	        inputStream.close();
		    	        bufferedOutputStream.close();
		    	        fileOutputStream.close();
		    	        
			        	// The image path is set only after the thumbnail completes, and the image
			        	// download below runs only when bSaved is still true.
			        	String imageExt = ddata.imageUrl.substring(ddata.imageUrl.lastIndexOf(".")+1);
			        	sImageFile = folder_name+"/img_"+ddata.pidx+"."+imageExt;
		        	} catch (Exception e) {
		        		bSaved = false;
					}
		        
		        	// the image is only fetched after the thumbnail succeeded
			        if(bSaved){
			        	File fImage = new File(sImageFile);
			        	try {
			        		HttpClient httpClient = new DefaultHttpClient();
			    	        HttpResponse response = httpClient.execute(new HttpGet(ddata.imageUrl));
			    	        InputStream inputStream = response.getEntity().getContent();
			    	        FileOutputStream fileOutputStream = new FileOutputStream(fImage);
			    	        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			    	  
			    	        int total = 0;
			    	        int count;
			    	        long fileSize = response.getEntity().getContentLength();
			    	        byte[] buffer = new byte[1024 * 100];
			    	        while ((count = inputStream.read(buffer)) > 0) {
			    	            bufferedOutputStream.write(buffer, 0, count);
			    	            total += count;
			    	            publishProgress(String.valueOf(i+1),String.valueOf((total * 100) / fileSize));
			    	        }
			    	  
			    	        inputStream.close();
			    	        bufferedOutputStream.close();
			    	        fileOutputStream.close();
			        	} catch (Exception e) {
			        		bSaved = false;
						}
			        }
		        
			        // An item where either download failed is skipped without being saved, and
			        // without its final 100% update.
			        if(!bSaved){
			        	continue;
			        }
			        // Stored entries hold local file paths in the URL fields; saveData later
			        // copies these for items that are already downloaded.
			        ddata.thumbnailUrl = sThumbFile;
			        ddata.imageUrl = sImageFile;
		        	pos++;
		        	saveDataInfo(ddata, pos-1);
	            }
	            publishProgress(String.valueOf(i+1),String.valueOf(100));
	        }
	        
	        // Returns "fail" when fewer items were saved than were selected, otherwise null.
	        return pos < mListDownloading.size() ? "fail" : null;
	     }

	     @Override
	     protected void onProgressUpdate(String... progress) {
	            mProgressDialog.setProgress(Integer.parseInt(progress[1]));
	            mProgressDialog.setProgressNumberFormat(progress[0]+"/"+mListDownloading.size());
	     }

	     @Override
	     protected void onPostExecute(String failure) {
	    	dismissDialog(DIALOG_DOWNLOAD_PROGRESS);	    	
	    	// Whether it failed or succeeded, the activity reports RESULT_OK and closes.
	    	Toast.makeText(ActivityUpdatePolaroidBack.this, failure != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
	    	setResult(RESULT_OK);
	    	finish();
	     }
	}
}
