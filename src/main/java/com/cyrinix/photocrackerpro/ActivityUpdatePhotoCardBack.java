/*
 * Lists the photo-card back frames offered by the server in a three-column grid, lets the user
 * tick them, and on confirm saves the ticked set to local files and SharedPreferences. onCreate
 * sizes the cells, then setTab reads the saved list from preferences before loadData fetches the
 * server list, so updateCheck can pre-tick frames that are already saved. Confirming builds
 * mListDownloading in saveData and, once checkPoint reports success, DownloadFileAsync fetches any
 * new thumbnail and image on a background thread. It rewrites the preference slots from zero,
 * which drops unticked frames from the saved list, then finishes with RESULT_OK.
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityUpdatePhotoCardBack extends BaseActivity implements View.OnClickListener {

	/**
	 * Created lazily in setGirdView and reused for every server request.
	 */
	public Connector m_oConnector = null;
	
	GridView mGridView;
	RelativeLayout mLayoutBack;
	/**
	 * Holds a reference to mListData, so the list is edited in place and then notifyDataSetChanged
	 * is called rather than swapping the list.
	 */
	UpdateImageGridAdapter mAdapter;
	
	/**
	 * Set by setTab; only the value 0 has preference keys and a folder assigned.
	 */
	int mType = 0;
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	/**
	 * Side length in pixels of one grid cell, computed once in getDisplaySize before the adapter
	 * is built.
	 */
	int CELL_SIZE = 0;
	/**
	 * Frames already recorded in preferences; their imageUrl and thumbnailUrl hold local file
	 * paths written by an earlier download, not server URLs.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	/**
	 * Server list shown in the grid; isCheck on each item is the user's selection.
	 */
	List<UpdateData> mListData = new ArrayList<UpdateData>();
	
	/**
	 * Base preference keys; the slot index is appended to each one, so slot 2's pidx is stored
	 * under "Update_Photocard_Back_Pidx2".
	 */
	String pref_key_count = "Update_Photocard_Back_Count";
	String pref_key_imageurl = "Update_Photocard_Back_ImageUrl";
	String pref_key_thumburl = "Update_Photocard_Back_ThumbUrl";
	String pref_key_pidx = "Update_Photocard_Back_Pidx";
	String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_PHOTOCARD_FRAME_FOLDER;
	
	ProgressDialog mProgressDialog;
	/**
	 * Shared id for showDialog, onCreateDialog and dismissDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 3;
	/**
	 * Snapshot of the selection built by saveData, read by the background task and by
	 * onProgressUpdate for the "n/total" label.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();
    @Override
    public void onBackPressed() {
    	// Back asks for confirmation instead of closing at once.
    	confirmFinish();
    }

    @Override
    public void onClick(View v) {
    	if( v.getId() == R.id.imgCancel )
    	{
    		confirmFinish();
    	}
    	else if( v.getId() == R.id.imgOk )
    	{
    		saveData();
    	}
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_aticity_photocard_frame);
        SMLog.e("DEBUG", String.format("ActivityUpdatePhotoCardBack"));
        findViewById(R.id.imgCancel).setOnClickListener(this);
        findViewById(R.id.imgOk).setOnClickListener(this);
        
        mGridView = (GridView) findViewById(R.id.gridGallery);
        
        // The folder is created up front because the download task writes straight into it with
        // FileOutputStream.
        File folder = new File(CommonUtils.PHOTOCRACKER_UPDATE_PHOTOCARD_FRAME_FOLDER);
		if( !folder.exists() )
			folder.mkdirs();
		// Must run before setGirdView, because the adapter is built with CELL_SIZE.
		getDisplaySize();
        setGirdView();
   }
    
    public void confirmFinish()
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    	alertDialog.setTitle(R.string.confirm);
    	alertDialog.setMessage(R.string.confirm_cancel_update);
    	alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
    	// A null listener on "no" just closes the dialog and leaves the activity open.
    	alertDialog.setNegativeButton(R.string.no, null);
    	alertDialog.show();
    }
    
    private void getDisplaySize()
    {
    	SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
    	// Margins and padding are given in dp and converted to pixels so the three columns fit on
    	// any density.
    	MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, this.getResources().getDisplayMetrics());
    	int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
    	// Example: with a 1080 px width at density 3, the margin is 21 px and the padding 30 px,
    	// so (1080 - 42 - 60) / 3 = 326 px per cell.
    	CELL_SIZE = (SCREEN_WIDTH-MARGIN_SIZE*2-padding*2)/3;
    }
    
    private void setGirdView()
    {
    	// The 0.71f is passed on to UpdateImageGridAdapter together with the cell size.
    	mAdapter = new UpdateImageGridAdapter(this, mListData, CELL_SIZE, 0.71f);
		mGridView.setAdapter(mAdapter);
		
		if( m_oConnector == null )
			m_oConnector = new Connector();
		
		setTab(0);
    }

	private void setTab(int isPhotoCardFrame)
	{
		mType = isPhotoCardFrame;
		
		if( mType == 0 )
		{
			pref_key_count = "Update_Photocard_Back_Count";
			pref_key_imageurl = "Update_Photocard_Back_ImageUrl";
			pref_key_thumburl = "Update_Photocard_Back_ThumbUrl";
			pref_key_pidx = "Update_Photocard_Back_Pidx";
			folder_name = CommonUtils.PHOTOCRACKER_UPDATE_PHOTOCARD_FRAME_FOLDER;
		}
		
		// The saved list has to be loaded first, because the server callback calls updateCheck,
		// which compares against it.
		loadDownloadedData();
		loadData();
	}
    
    private void loadData()
    {
    	String param[] = { "PrivateKey" };
		String value[] = { mPrivateKey };
		// Asynchronous request; the Callback runs later with the parsed response as nested Maps
		// and Lists, or callFailed on error.
		m_oConnector.execAsyncMethod("photocard.asp", param, value, new Connector.Callback() {
			
			@Override
			public void callFailed() {
				Toast.makeText(ActivityUpdatePhotoCardBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void callFinished(Object result, int statusCode) {
				if( statusCode == HttpURLConnection.HTTP_OK )
				{
					try {
						// Cleared before refilling, so a repeated load never leaves duplicate
						// entries in the grid.
						mListData.clear();
						UpdateData data;
						Log.e("update",result.toString());
						// Expects result.paramset.photocardinfo to be a list of maps; any cast or
						// missing key at this level jumps to the outer catch and shows the failure
						// toast.
						Map<String,Object> mapObject = (Map<String,Object>) result;
						Map<String,Object> mapPrarams = (Map<String,Object>) mapObject.get("paramset");
						ArrayList<Object> aList = (ArrayList<Object>) mapPrarams.get("photocardinfo");
						for( int i=0 ; i<aList.size() ; i++ )
						{
							Map<String,Object> map = (Map<String,Object>)aList.get(i);
							// A single entry with a missing or unparsable field is skipped by this
							// inner catch, and the rest of the list still loads.
							try {
								data = new UpdateData();
								data.pidx = Integer.parseInt(map.get("pidx").toString());
								data.imageUrl = map.get("simg").toString();
								data.thumbnailUrl = map.get("timg").toString();
								data.sx = Float.parseFloat(map.get("sx").toString());
								data.sy = Float.parseFloat(map.get("sy").toString());
								data.ex = Float.parseFloat(map.get("ex").toString());
								data.ey = Float.parseFloat(map.get("ey").toString());
								data.paygb = map.get("paygb").toString();
								data.point = map.get("point").toString();
								data.buygb = map.get("buygb").toString();
								data.progb = map.get("progb").toString();
								data.newgb = map.get("newgb").toString();
								mListData.add(data);
							}
							catch (Exception e) { }
						}
						// Ticks the items whose pidx is already saved before the grid is redrawn.
						updateCheck();
						mAdapter.notifyDataSetChanged();
					}
					catch ( Exception e ) {
						Toast.makeText(ActivityUpdatePhotoCardBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
		        }
				else {
					Toast.makeText(ActivityUpdatePhotoCardBack.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}
			
		}, this, true, true, true, "http://api.example/API/");
    }

    
    private void loadDownloadedData()
    {
    	mListDownloaded.clear();
    	int count = 0;
    	UpdateData data;
    	SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
    	// The count is the number of slots written by saveDataInfo; it is 0 when nothing has been
    	// saved, which leaves the list empty.
    	count = pref.getInt(pref_key_count, 0);
    	for( int i=0 ; i<count ; i++ )
    	{
    		data = new UpdateData();
    		data.pidx = pref.getInt(pref_key_pidx+i, 0);
    		data.imageUrl = pref.getString(pref_key_imageurl+i, "");
    		data.thumbnailUrl = pref.getString(pref_key_thumburl+i, "");
    		// The coordinate keys are fixed strings and do not change with setTab, unlike the four
    		// pref_key fields.
    		data.sx = pref.getFloat("Update_Photocard_Back_Sx"+i, 0);
    		data.sy = pref.getFloat("Update_Photocard_Back_Sy"+i, 0);
    		data.ex = pref.getFloat("Update_Photocard_Back_Ex"+i, 0);
    		data.ey = pref.getFloat("Update_Photocard_Back_Ey"+i, 0);
    		mListDownloaded.add(data);
    	}
    }
    
    private void updateCheck()
    {
    	UpdateData data;
    	for( int i=0 ; i<mListData.size() ; i++ )
    	{
    		data = mListData.get(i);
    		// Reset first, so an item is ticked only if its pidx matches a saved entry.
    		data.isCheck = false;
    		for( int j=0 ; j<mListDownloaded.size() ; j++ )
    		{
    			if( data.pidx == mListDownloaded.get(j).pidx)
    			{
    				data.isCheck = true;
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Throws IOException unless the canonical path lies inside folder_name. The download loop then
     * treats the item as failed and skips it.
     */
    private void checkInFolder(File file) throws IOException
    {
    	String base = new File(folder_name).getCanonicalPath();
    	// Adding the separator stops a sibling folder whose name merely starts with the same text
    	// from passing the check.
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	if( !file.getCanonicalPath().startsWith(prefix) )
    		throw new IOException("Invalid file path: " + file.getPath());
    }
    
    /**
     * Writes one slot and sets the count to index+1 on every call, so after the last successful
     * save the count equals the number of slots filled.
     */
    private void saveDataInfo(UpdateData data, int index)
    {
    	SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(pref_key_count, index+1);
		editor.putInt(pref_key_pidx+index, data.pidx);
		editor.putString(pref_key_imageurl+index, data.imageUrl);
		editor.putString(pref_key_thumburl+index, data.thumbnailUrl);
		editor.putFloat("Update_Photocard_Back_Sx"+index, data.sx);
		editor.putFloat("Update_Photocard_Back_Sy"+index, data.sy);
		editor.putFloat("Update_Photocard_Back_Ex"+index, data.ex);
		editor.putFloat("Update_Photocard_Back_Ey"+index, data.ey);
		editor.commit();
    }
    
    private void saveData()
    {
    	// Only ticked items are copied; an unticked item that was saved before is left out and so
    	// disappears from preferences when the slots are rewritten.
    	mListDownloading.clear();
    	UpdateData data, item;
    	for( int i=0 ; i<mListData.size() ; i++ )
    	{
    		data = mListData.get(i);
    		if( data.isCheck )
    		{
    			item = new UpdateData();
    			item.isCheck = false;
    			item.pidx = data.pidx;
    			item.imageUrl = data.imageUrl;
    			item.thumbnailUrl = data.thumbnailUrl;
    			item.sx = data.sx;
    			item.sy = data.sy;
    			item.ex = data.ex;
    			item.ey = data.ey;
    			// A ticked item that is already saved is marked isCheck=true and takes the stored
    			// local paths, so the task only re-records it and does not download it again.
    			for( int j=0 ; j<mListDownloaded.size() ; j++ )
    			{
    				if( data.pidx == mListDownloaded.get(j).pidx )
    				{
    					data = mListDownloaded.get(j);
    					item.isCheck = true;
    					item.imageUrl = data.imageUrl;
    					item.thumbnailUrl = data.thumbnailUrl;
    					break;
    				}
    			}
    			mListDownloading.add(item);
    		}
    	}
    	
    	// The download starts only from checkPoint's success callback; on failure nothing happens
    	// and the activity stays open.
    	checkPoint(mListDownloading, new OnFinishCallbackListener() {
			@Override
			public void onRequestFinish() {
				DownloadFileAsync task = new DownloadFileAsync();
				task.execute(new String[3]);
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
            mProgressDialog.setMessage(getResources().getString(R.string.alert_downloading_imnage));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user cannot dismiss it while the task is still writing files
            // and preferences.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }

	class DownloadFileAsync extends AsyncTask<String, String, String>
	{
	    String result = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		@Override
		protected String doInBackground(String... params) {
    		// Counts every item, including failures, and drives the "n/total" part of the progress
    		// label.
    		int progress = 0;
    		// slot in the preferences for the next saved item; only grows on success
    		int index = 0;
    			SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
        		SharedPreferences.Editor editor = pref.edit();
    			// The count is reset to 0 before the loop, so the saved list is rebuilt from slot
    			// 0 and stale higher slots are ignored.
    			editor.putInt(pref_key_count, 0);
        		editor.commit();
    		
    		for( int i=0 ; i<mListDownloading.size() ; i++, progress++ )
    		{
    			publishProgress(String.valueOf(progress+1), String.valueOf(0));
    			UpdateData data = mListDownloading.get(i);
    			// In this snapshot isCheck=false means "not saved yet, download it"; this is the
    			// reverse of its meaning in mListData.
    			if( !data.isCheck )//Download
    			{
    	    		String url = data.thumbnailUrl;
    	    		// The extension is taken from the text after the last dot of the URL, so a
    	    		// thumbnail URL ending "a.png" gives "thumb_12.png" for pidx 12.
    	    		String ext = url.substring(url.lastIndexOf(".")+1);
    	    		String thumbPath = folder_name+"/thumb_"+data.pidx+"."+ext;
    	    		File file = new File(thumbPath);
    	    		String imagePath = "";
    	    		boolean isSuccess = false;
    	    		int count;
    	            try {
    	                checkInFolder(file);
    	                HttpClient httpClient = new DefaultHttpClient();
    	        		HttpGet httpGet = new HttpGet(url);
    	        		HttpResponse response = httpClient.execute(httpGet);
    	        		InputStream fis = response.getEntity().getContent();
    	                FileOutputStream os = new FileOutputStream(file);
    	                BufferedOutputStream bos = new BufferedOutputStream(os);
    	                int total = 0;
    	                long lenghtOfFile = response.getEntity().getContentLength();
    	                byte buf[] = new byte[10*1024];
    	                while ((count = fis.read(buf)) > 0) {
    	                	bos.write(buf, 0, count);
    	                	total += count;
    	                	// Percentage of the current file. Example: 5120 of 10240 bytes gives
    	                	// 50.
    	                	publishProgress(String.valueOf(progress+1), String.valueOf((total*100)/lenghtOfFile));
    	                }
    	                fis.close();
    	                bos.close();
    	                os.close();
    	                
    	                // The full image is fetched only after the thumbnail has finished; if
    	                // either fails, isSuccess stays false.
    	                url = data.imageUrl;
    	            	ext = url.substring(url.lastIndexOf(".")+1);
    	            	imagePath = folder_name+"/img_"+data.pidx+"."+ext;
    	            	file = new File(imagePath);
    	            	checkInFolder(file);
    	            	httpClient = new DefaultHttpClient();
    	        		httpGet = new HttpGet(url);
    	        		response = httpClient.execute(httpGet);
    	        		fis = response.getEntity().getContent();
    	                os = new FileOutputStream(file);
    	                bos = new BufferedOutputStream(os);
    	                total = 0;
    	                lenghtOfFile = response.getEntity().getContentLength();
    	                buf = new byte[100*1024];
    	                while ((count = fis.read(buf)) > 0) {
    	                	bos.write(buf, 0, count);
    	                	total += count;
    	                	publishProgress(String.valueOf(progress+1), String.valueOf((total*100)/lenghtOfFile));
    	                }
    	                fis.close();
    	                bos.close();
    	                os.close();
    	                
    	                isSuccess = true;
    	            }
    	            catch (Exception e){}
    	            // On failure the item is skipped without using a slot, so later items move
    	            // down. With three items where the second fails, slots 0 and 1 are filled and
    	            // the count is 2.
    	            if( !isSuccess )
    	            	continue;
    	            
    	            // Local paths replace the server URLs, so the next loadDownloadedData reads
    	            // file paths.
    	            data.thumbnailUrl = thumbPath;
    	            data.imageUrl = imagePath;
    	            saveDataInfo(data, index);
    	            index++;
    			}
    			else
    			{
    				saveDataInfo(data, index);
    				index++;
    			}
    			// Marks the current item complete before moving on, whether it was downloaded or
    			// only re-recorded.
    			publishProgress(String.valueOf(progress+1), String.valueOf(100));
    		}
    		
            // A non-null result means at least one item failed. Example: with 3 items and 2 saved,
            // index 2 < 3 gives "fail".
            return index < mListDownloading.size() ? "fail" : null;
        }
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread. progress[1] is the percentage and progress[0] the 1-based
			// item number.
			mProgressDialog.setProgress(Integer.parseInt(progress[1]));
			mProgressDialog.setProgressNumberFormat(progress[0]+"/"+mListDownloading.size());
		 }
		
		@Override
		protected void onPostExecute(String result) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			// Either outcome still sets RESULT_OK and closes the activity, keeping whatever slots
			// were saved.
			Toast.makeText(ActivityUpdatePhotoCardBack.this, result != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
