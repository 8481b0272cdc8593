/*
 * Lets the user pick downloadable filter packs on one of two tabs, load the catalog from a server,
 * and save the chosen thumbnails and images to a local folder. setTab switches the preference key
 * prefixes and target folder, then reloads the saved list and the remote list, and updateCheck
 * marks remote items that are already saved. Pressing imgOk copies the checked items into
 * mListDownloading and runs checkPoint. On success DownloadFileAsync rebuilds the saved list from
 * index 0, downloading only items not yet stored. The activity then finishes, returning the tab
 * type in the result.
 */
package com.cyrinix.photocrackerpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.update.Connector;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.update.UpdateFilterGridAdapter;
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

public class ActivityUpdateFilter extends BaseActivity implements View.OnClickListener{
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the horizontal progress
	 * dialog for it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 3;

	/**
	 * Created lazily in setGirdView and reused by every loadData call.
	 */
	public Connector m_oConnector = null;
	
	TextView mTxtTitle;
	GridView mGridView;
	UpdateFilterGridAdapter mAdapter;
	
	RadioGroup rg_type;
	/**
	 * 0 selects the art keys and folder; any other value selects the light ones.
	 */
	int mType = 0;
	
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	/**
	 * Pixel width of one grid cell, set by getDisplaySize before the adapter is built.
	 */
	int CELL_SIZE = 0;
	
	/**
	 * Entries already saved for the current tab, read back from preferences and compared with the
	 * catalog by pidx.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	/**
	 * The adapter holds this same list, so clearing and refilling it and then calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	List<UpdateData> mListData = new ArrayList<UpdateData>();
	/**
	 * Prefixes for preference keys; each entry key appends its index, e.g.
	 * "Update_Filter_Art_Pidx" + 2. setTab swaps these between the Art and Light sets.
	 */
	String pref_key_count="Update_Filter_Art_Count";
	String pref_key_imageurl="Update_Filter_Art_ImageUrl";
	String pref_key_thumburl="Update_Filter_Art_ThumbUrl";
	String pref_key_pidx="Update_Filter_Art_Pidx";
	String pref_key_name="Update_Filter_Art_Name";
	String folder_name=CommonUtils.PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER;
	/**
	 * Checked items handed from saveData to DownloadFileAsync; here isCheck means the item is
	 * already stored locally.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();
	
	@Override
	public void onBackPressed() {

		// Back asks for confirmation instead of leaving at once.
		confirmFinish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgCancel){
			confirmFinish();
		}else if(v.getId() == R.id.imgOk){
			saveData();
		}
	}
	
	RelativeLayout mLayoutBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.update_aticity_filter);
	    SMLog.e("DEBUG", String.format("ActivityUpdateFilter"));
	    
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);
	       
	    mTxtTitle = (TextView)findViewById(R.id.txtMainTitle);
	    mGridView = (GridView)findViewById(R.id.gridGallery);
	    
	    // Both tab folders are created up front so downloads for either tab have somewhere to
	    // write.
	    File folder = new File(CommonUtils.PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER);
		if(!folder.exists())
		{
			folder.mkdirs();
		}
	    folder = new File(CommonUtils.PHOTOCRACKER_UPDATE_FILTER_LIGHT_FOLDER);
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		rg_type = (RadioGroup)findViewById(R.id.rg_shape);
		
		// Must run before setGirdView, because the adapter is built with CELL_SIZE.
		getDisplaySize();
		setGirdView();
		
		// Registered after setGirdView has checked the initial button, so that check does not
		// trigger a second setTab.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	if(checkedId==R.id.rbtn_cate_common)
           	 	{
           	 		setTab(0);
           	 		mTxtTitle.setText(R.string.filter_art);
           	 	}else{
           	 		setTab(1);
           	 		mTxtTitle.setText(R.string.filter_light);
           	 	}
            }
        });
		
	}
	
	public void confirmFinish(){
		new AlertDialog.Builder(ActivityUpdateFilter.this)
	   .setIcon(android.R.drawable.ic_dialog_alert)
	   .setTitle(R.string.confirm)
	   .setMessage(R.string.confirm_cancel_update)
	   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
	   {
	       @Override
	       public void onClick(DialogInterface dialog, int which) {
	    	   // Cancelling also returns RESULT_OK, but without the type extra.
	    	   setResult(RESULT_OK);
	   		   finish();
	       }

	   })
	   .setNegativeButton(R.string.no, null)
	   .show();
	}
	
	private void getDisplaySize(){
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(ActivityUpdateFilter.this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Leaves room for three 3dp gaps between four columns, e.g. width 1080 at density 3:
		// margin 9, cell (1080 - 27) / 4 = 263.
		CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE * 3)) / 4;
	}
	
	private void setGirdView(){
		mAdapter = new UpdateFilterGridAdapter(ActivityUpdateFilter.this, mListData, CELL_SIZE);
		mGridView.setAdapter(mAdapter);

		if (m_oConnector == null) {
			m_oConnector = new Connector();
		}
		
		// The intent's "type" picks the first tab; setTab loads the data, while the radio check
		// and title only sync the UI.
		int type = getIntent().getIntExtra("type", 0);
		setTab(type);
		
		if(type == 0){
			rg_type.check(R.id.rbtn_cate_common);
			mTxtTitle.setText(R.string.filter_art);
		}else{
			rg_type.check(R.id.rbtn_cate_pattern);
			mTxtTitle.setText(R.string.filter_light);
		}	  
	}
	
	/**
	 * Keys and folder are switched before loadDownloadedData so it reads the right prefix;
	 * loadData then compares the catalog it receives with that list.
	 */
	private void setTab(int _type){
		mType = _type;
		if(mType == 0){
			pref_key_count="Update_Filter_Art_Count";
			pref_key_imageurl="Update_Filter_Art_ImageUrl";
			pref_key_thumburl="Update_Filter_Art_ThumbUrl";
			pref_key_pidx="Update_Filter_Art_Pidx";
			pref_key_name="Update_Filter_Art_Name";
			folder_name=CommonUtils.PHOTOCRACKER_UPDATE_FILTER_ART_FOLDER;
		}else{
			pref_key_count="Update_Filter_Light_Count";
			pref_key_imageurl="Update_Filter_Light_ImageUrl";
			pref_key_thumburl="Update_Filter_Light_ThumbUrl";
			pref_key_pidx="Update_Filter_Light_Pidx";
			pref_key_name="Update_Filter_Light_Name";
			folder_name=CommonUtils.PHOTOCRACKER_UPDATE_FILTER_LIGHT_FOLDER;
		}
		loadDownloadedData();
		loadData();
	}
	
	private void loadData(){
		String lang = CommonUtils.getLanguagCode(ActivityUpdateFilter.this);
		String[] keys = {"CateCode", "Lang", "PrivateKey"};
		// The category code sent depends on mType, so each tab requests its own catalog.
		String[] vals = {mType==0?"A02":"A03", lang, mPrivateKey};
		m_oConnector.execAsyncMethod("Filter.asp", keys, vals, new Connector.Callback(){

			@Override
			public void callFailed() {
				
				Toast.makeText(ActivityUpdateFilter.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void callFinished(Object arrObj, int statusCode) {
				// The response is read as nested maps: paramset, then the filterinfo list. An
				// entry with a missing field or a non-numeric pidx is skipped by the inner catch.
				// A wrong overall shape falls to the outer catch, which shows a toast and leaves
				// the list already cleared.
				if(statusCode == HttpURLConnection.HTTP_OK){
					try{
						mListData.clear();
						Log.e("update", arrObj.toString());
						Map<String, Object> response = (Map<String, Object>) arrObj;
						Map<String, Object> paramset = (Map<String, Object>) response.get("paramset");
						ArrayList<Object> filterinfo = (ArrayList<Object>) paramset.get("filterinfo");
						for (int i = 0; i < filterinfo.size(); i++) {
							Map<String, Object> itemMap = (Map<String, Object>) filterinfo.get(i);
							try{
								UpdateData data = new UpdateData();
								data.pidx = Integer.parseInt(itemMap.get("pidx").toString());
								data.imageUrl = itemMap.get("filterurl").toString();
								data.thumbnailUrl = itemMap.get("imgurl").toString();
								data.name = itemMap.get("content").toString();
								data.sampleimg = itemMap.get("conurl").toString();
								data.paygb = itemMap.get("paygb").toString();
								data.point = itemMap.get("point").toString();
								data.buygb = itemMap.get("buygb").toString();
								data.progb = itemMap.get("progb").toString();
								data.newgb = itemMap.get("newgb").toString();
								mListData.add(data);
							}catch(Exception e){}
						}
						// Runs before the notify so saved items appear checked when the grid
						// redraws.
						updateCheck();
						mAdapter.notifyDataSetChanged();
					}catch(Exception e){
						Toast.makeText(ActivityUpdateFilter.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ActivityUpdateFilter.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}
			
		}, ActivityUpdateFilter.this, true, false, true, "http://filter.sample-host.example/API/");
	}
	
	private void loadDownloadedData(){
		mListDownloaded.clear();
		SharedPreferences file = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		// With no count stored, size is 0 and the saved list stays empty.
		int size=file.getInt(pref_key_count, 0);
		for(int i=0;i<size;i++){
			UpdateData data = new UpdateData();
			data.pidx=file.getInt(pref_key_pidx+i, 0);
			data.imageUrl=file.getString(pref_key_imageurl+i, "");
			data.thumbnailUrl=file.getString(pref_key_thumburl+i, "");
			data.name=file.getString(pref_key_name+i, "");
			mListDownloaded.add(data);
		}
	}
	
	/**
	 * Resets each flag first so marks from the other tab are not kept, then sets it when any saved
	 * entry has the same pidx.
	 */
	private void updateCheck(){
		for(int i=0;i<mListData.size();i++){
			UpdateData data = mListData.get(i);
			data.isCheck=false;
			for(int j=0;j<mListDownloaded.size();j++){
				if(data.pidx==mListDownloaded.get(j).pidx){
					data.isCheck=true;
					break;
				}
			}
		}
	}
	
	/**
	 * Stores the count as index+1 on every call, so after writing entries 0..k the count is k+1;
	 * older keys beyond it stay in preferences but are never read. commit writes synchronously.
	 */
	private void saveDataInfo(UpdateData item, int index){
		SharedPreferences file = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		SharedPreferences.Editor ed = file.edit();
		ed.putInt(pref_key_count, index+1);
		ed.putInt(pref_key_pidx+index, item.pidx);
		ed.putString(pref_key_imageurl+index, item.imageUrl);
		ed.putString(pref_key_thumburl+index, item.thumbnailUrl);
		ed.putString(pref_key_name+index, item.name);
		ed.commit();
	}
	
	/**
	 * Only checked catalog items are copied. When one matches a saved entry, isCheck is set and
	 * the saved local paths and name replace the remote URLs, so that item is kept without a new
	 * download.
	 */
	private void saveData(){
		mListDownloading.clear();
		for(int i=0;i<mListData.size();i++){
			UpdateData data = mListData.get(i);
			if(data.isCheck){
				UpdateData item = new UpdateData();
				item.pidx=data.pidx;
				item.imageUrl=data.imageUrl;
				item.thumbnailUrl=data.thumbnailUrl;
				item.name=data.name;
				item.isCheck=false;
				
				for(int j=0;j<mListDownloaded.size();j++){
					if(data.pidx==mListDownloaded.get(j).pidx){
						UpdateData exist = mListDownloaded.get(j);
						item.isCheck=true;
						item.imageUrl=exist.imageUrl;
						item.thumbnailUrl=exist.thumbnailUrl;
						item.name=exist.name;
						break;
					}
				}
				
				mListDownloading.add(item);
			}			
		}
		// Downloads start only when checkPoint reports success; the String array passed to execute
		// is not read by doInBackground.
		checkPoint(mListDownloading, new OnFinishCallbackListener(){

			@Override
			public void onRequestFinish() {
				new DownloadFileAsync().execute(new String[3]);
			}

			@Override
			public void onRequestFail() {
				
			}
			
		});
	}
	
	ProgressDialog mProgressDialog;
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DIALOG_DOWNLOAD_PROGRESS:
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
		 
		String result="";
	   	@Override
	   	protected void onPreExecute() {
	   	    super.onPreExecute();
	   	    // Runs on the UI thread before doInBackground starts.
	   	    showDialog(DIALOG_DOWNLOAD_PROGRESS);
	   	}
	 
	   	@Override
	   	protected String doInBackground(String... aurl) {
	   		
	   		int count;
	   		// Counts entries written and is also the next preference slot, so a failed item leaves
	   		// no gap in the indices.
	   		int no=0;
	   		
	   			SharedPreferences file = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
	   			SharedPreferences.Editor ed = file.edit();
	   			// Resetting the count first rebuilds the saved list from scratch; saved items left
	   			// unchecked, and items whose download fails, drop out of it.
	   			ed.putInt(pref_key_count, 0);
	   			ed.commit();
	   		for(int i=0;i<mListDownloading.size();i++){
	   			// progress[0] is the 1-based item number and progress[1] is a percentage.
	   			publishProgress(String.valueOf(i+1), String.valueOf(0));
	   			
	   			UpdateData item = mListDownloading.get(i);
	   			String thumb="";
	   			String img="";
	   			
	   			if(!item.isCheck){
	   				
	   				thumb=item.thumbnailUrl;
	   				// Extension is the text after the last dot, e.g. ".../b.png" gives "png" and
	   				// the local path folder_name/thumb_<pidx>.png.
	   				String ext1 = thumb.substring(thumb.lastIndexOf(".") + 1);
	   				String thumb_local = (folder_name + "/thumb_" + item.pidx + "." + ext1);
	   				
		   			img=item.imageUrl;
	   				String ext2 = img.substring(img.lastIndexOf(".") + 1);
		   			String img_local = (folder_name + "/img_" + item.pidx + "." + ext2);
	   				
	   				// local save
	   				boolean success=false;
					try {
						File imageFile = new File(thumb_local);
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet request = new HttpGet(thumb);
						HttpResponse response = httpClient.execute(request);
						
						InputStream in = response.getEntity().getContent();
						FileOutputStream out =  new FileOutputStream(imageFile);
						
						BufferedOutputStream bout = new BufferedOutputStream(out);
						long fileSize = response.getEntity().getContentLength();
						total=0;
						byte[] buffer = new byte[1024 * 10];
			            while ((count = in.read(buffer)) > 0) {
			                bout.write(buffer, 0, count);
			                total+=count;
			                // Percent of bytes received so far, e.g. 5120 of 20480 bytes gives 25.
			                publishProgress(String.valueOf(i+1), String.valueOf(total*100/fileSize));
			            }
			            in.close();
			            bout.close();
			            out.close();
			            success=true;
					} catch (Exception e) {
					}
					
					// The full image is fetched only after the thumbnail succeeds; either failure
					// reaches continue, so the item is not saved and no 100 percent update is
					// published for it.
					if(success){
						success=false;
						try {
							File imageFile = new File(img_local);
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet request = new HttpGet(img);
							HttpResponse response = httpClient.execute(request);
							
							InputStream in = response.getEntity().getContent();
							FileOutputStream out =  new FileOutputStream(imageFile);
							
							BufferedOutputStream bout = new BufferedOutputStream(out);
							long fileSize = response.getEntity().getContentLength();
							total=0;
							byte[] buffer = new byte[1024 * 100];
				            while ((count = in.read(buffer)) > 0) {
				                bout.write(buffer, 0, count);
				                total+=count;
				                publishProgress(String.valueOf(i+1), String.valueOf(total*100/fileSize));
				            }
				            in.close();
				            bout.close();
				            out.close();
				            success=true;
							}
						catch(Exception e) {
						}
						if(success){
							// Saved entries hold local paths in the URL fields, which saveData
							// later reuses for items already stored.
							item.thumbnailUrl=thumb_local;
							item.imageUrl=img_local;
							saveDataInfo(item, no++);
						}else{
							continue;
						}
					}else{
						continue;
					}
	   			}else{
	   				// An already stored item is written again at the next free index without
	   				// downloading.
	   				saveDataInfo(item, no++);
	   			}
	   			publishProgress(String.valueOf(i+1), String.valueOf(100));
	   			
	   		}
	   		
	   		
	   		// Null means every item was saved; "fail" means at least one was skipped.
	   		return no < mListDownloading.size() ? "fail" : null;
	   	}
	   	/**
	   	 * Byte count shared by both download loops and reset before each one.
	   	 */
	   	long total;
	   	@Override
	   	protected void onProgressUpdate(String... progress) {
	   		// Runs on the UI thread; the item number and total appear as the dialog's number text.
	   		mProgressDialog.setProgress(Integer.parseInt(progress[1]));
	   		mProgressDialog.setProgressNumberFormat(progress[0] + "/" + mListDownloading.size());
	   	}
	 
	   	@Override
	   	protected void onPostExecute(String failure) {
	   		dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
	   		
	   		// Finishes either way, returning mType so the caller knows which tab was updated.
	   		Toast.makeText(ActivityUpdateFilter.this, failure != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
	   		
	   		Intent i = new Intent();
	   		i.putExtra("type", mType);
	   	    setResult(RESULT_OK, i);
	        finish();
	   	}
	 
	}
	
}
