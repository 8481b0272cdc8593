/*
 * Lets the user browse sticker packs from an update server, pick new sticker categories and
 * download chosen stickers into a local folder, keeping the record of what is stored in
 * SharedPreferences. onCreate sizes the grid cells and requests the category list. Its callback
 * builds the grid and opens tab 0, and offers a dialog of categories whose codes are not yet
 * stored. The user can append any of them to the stored category list. setTab derives per-category
 * preference keys, reloads the stored stickers and fetches that category's server list, marking
 * entries whose pidx is already stored. The OK button snapshots the checked stickers and runs
 * DownloadFileAsync, which rewrites the stored list from index 0, downloads only new files and
 * then finishes the activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.edit.utils.StickerAdapter;
import com.cyrinix.photocrackerpro.edit.utils.StickerNewCategoryAdapter;
import com.cyrinix.photocrackerpro.update.Connector;
import com.cyrinix.photocrackerpro.update.UpdateCategoryData;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.update.UpdateImageGridAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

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

/**
 * Handles clicks on the cancel and OK image views itself. The list fields below are shared between
 * main-thread network callbacks and the background download task.
 */
public class ActivityUpdateSticker extends BaseActivity implements OnClickListener {

	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS	= 3;
	
	/**
	 * Created lazily, in checkCategoryUpdate or setGirdView, and then reused for every request.
	 */
	public Connector m_oConnector = null;
	
	/** Sticker image */ 
    RelativeLayout mLayoutBack;
	/**
	 * Shows the current category's server stickers through mAdapter, which setGirdView attaches
	 * over mListData.
	 */
	GridView mGridView;
	
	/** category */
	HorizontalListView mListStickerSet;
	/**
	 * Its selected position is kept in step with mType, both on tab taps and after new categories
	 * are saved.
	 */
	StickerAdapter mAdapterStickerSet;
	/**
	 * Exists only while the new-category dialog is built; LoadUpdatedCategory assigns it.
	 */
	HListView mListNewStickerSet;
	StickerNewCategoryAdapter mAdapterNewStickerSet;	
	
	/** image grid adapter */
	UpdateImageGridAdapter mAdapter;
	
	/** sticker type */
    int mType = 0;
    /** real sticker type */
    int mRealType = 0;
    
	/** listview data */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** size data */
	int SCREEN_WIDTH = 0;
	/**
	 * Horizontal margin in pixels for 7dp, set in getDisplaySize.
	 */
	int MARGIN_SIZE = 0;
	/**
	 * Width of one of three grid columns. At 1080 px wide and density 3: margin 21, padding 30, so
	 * (1080 - 42 - 60) / 3 = 326.
	 */
	int CELL_SIZE = 0;

	/**
	 * Stickers recorded in preferences for the current mRealType, rebuilt on every setTab.
	 */
	List<UpdateData> mListDownloaded = new ArrayList<UpdateData>();
	/**
	 * The adapter reads this list directly, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	List<UpdateData> mListData = new ArrayList<UpdateData>();	
	/**
	 * Categories sent by the server, minus those whose code is already stored.
	 */
	List<UpdateCategoryData> mListCategory = new ArrayList<UpdateCategoryData>();

	/** localization string */
	String msgCate = "";
	/**
	 * Title of the new-category dialog, filled from the category response; it stays empty if that
	 * response fails.
	 */
	String msgTitle = "";
	/**
	 * Toast text shown after categories are saved, also taken from the category response.
	 */
	String msgAlert = "";
	
	/**
	 * Default key; setTab replaces it with a per-type prefix ending in "_", and the item index is
	 * appended after that.
	 */
	String pref_key_count = "Update_Sticker_Count";
	/**
	 * Replaced in setTab the same way as the count key.
	 */
	String pref_key_imageurl = "Update_Sticker_ImageUrl";
	/**
	 * setTab replaces this with the prefix "Update_Filter_Art_Pidx" plus the real type, not
	 * "Update_Sticker_Pidx".
	 */
	String pref_key_pidx = "Update_Sticker_Pidx";
	/**
	 * Target directory for downloaded files, and the root that isInsideFolder checks against.
	 */
	String folder_name = CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER;
	
	/**
	 * Built by saveData. In these copies isCheck means the sticker is already stored locally, so
	 * the task skips downloading it.
	 */
	List<UpdateData> mListDownloading = new ArrayList<UpdateData>();
	
	/** progressdialog */
	ProgressDialog mProgressDialog;	
	
	/**
	 * back pressed
	 */
	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the cancel button.
		confirmFinish();
	}
	
	@Override
	public void onClick(View v) {
		// Cancel asks for confirmation; OK starts saving and downloading the checked stickers.
		if (v.getId() == R.id.imgCancel) {
			confirmFinish();
		} else if (v.getId() == R.id.imgOk) {

			saveData();
		}
	}
	
	@Override
	public void onCreate(Bundle b) {
		
		super.onCreate(b);		
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_aticity_sticker);
		
		SMLog.e("DEBUG",
				String.format("ActivityUpdateSticker"));
		
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgOk).setOnClickListener(this);
		
		mGridView = (GridView) findViewById(R.id.gridGallery);

		// Ensures the folder exists before any download opens a FileOutputStream in it.
		File dir = new File(CommonUtils.PHOTOCRACKER_UPDATE_STICKER_FOLDER);
		if (!dir.exists())
			dir.mkdirs();

		// Category
		mListStickerSet = (HorizontalListView ) findViewById(R.id.lv_stickerset);
        mAdapterStickerSet = new StickerAdapter(this, false);        
        // Highlights the first tab, matching the setTab(0) that runs once the grid is built.
        mAdapterStickerSet.setSelectPos(0);
 
        mListStickerSet.setAdapter(mAdapterStickerSet);
		mListStickerSet.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reloads both the stored stickers and the server list for the tapped category.
				setTab(position);
				mAdapterStickerSet.setSelectPos(position);
				mAdapterStickerSet.notifyDataSetChanged();
			}
		});
		
		// Must run before checkCategoryUpdate, because its callback builds the grid adapter with
		// CELL_SIZE.
		getDisplaySize();
		// The sticker grid is only created inside this request's callbacks.
		checkCategoryUpdate();
	}
	
	/**
	 * check sticker category update
	 */
	private void checkCategoryUpdate() {
		
		/** network connector init */
		if(m_oConnector == null) {
			m_oConnector = new Connector() ;
		}

		/** language */		
		String strLanguage = CommonUtils.getLanguagCode(this);
		
		String [] strKeyParaAry = {"Lang"};
        String [] strValueParaAry = {strLanguage};
        
        // Both callbacks call setGirdView, so the sticker grid loads whether or not the category
        // request succeeds.
        m_oConnector.execAsyncMethod("StickerCate.asp", strKeyParaAry, strValueParaAry, new Connector.Callback() {
			
			@Override
			public void callFinished(Object result, int resCode) {
				// Runs before parsing, so tab 0 is requested even if the category response is
				// malformed.
				setGirdView();
				
				if (resCode == HttpURLConnection.HTTP_OK) {
					try {
						Log.e("update", result.toString());
						// Expects a "paramset" map holding rt, rtmsg, title, alert and a cateinfo
						// list. A missing key throws on toString, and the outer catch then drops
						// the whole response silently.
						Map<String, Object> mapParamSet = (Map<String, Object>) (((Map<String, Object>) result).get("paramset"));
						String strResultCode = mapParamSet.get("rt").toString(); // return code
						msgCate = mapParamSet.get("rtmsg").toString();
						msgTitle = mapParamSet.get("title").toString();
						msgAlert = mapParamSet.get("alert").toString();
						
						
						if (strResultCode.equals("success")) {
							// Cleared first, so a repeated response does not duplicate entries.
							mListCategory.clear();
				            ArrayList<Map<String, Object>> listData = (ArrayList<Map<String, Object>>)(mapParamSet.get("cateinfo"));
				            for (int i = 0; i < listData.size(); i++) {
				            	
			                	Map<String, Object> mapStickerInfo = (Map<String, Object>) listData.get(i);
			                	
			                	// A category missing its code, image or any of the 25 names is
			                	// skipped; the rest are kept.
			                	try {
			                		UpdateCategoryData update = new UpdateCategoryData();
			                		
			                		update.catecode = mapStickerInfo.get("catecode").toString();
			                		update.imageUrl = mapStickerInfo.get("img").toString();
			                		
			                		update.catenm01 = mapStickerInfo.get("catenm01").toString();
			                		update.catenm02 = mapStickerInfo.get("catenm02").toString();
			                		update.catenm03 = mapStickerInfo.get("catenm03").toString();
			                		update.catenm04 = mapStickerInfo.get("catenm04").toString();
			                		update.catenm05 = mapStickerInfo.get("catenm05").toString();
			                		update.catenm06 = mapStickerInfo.get("catenm06").toString();
			                		update.catenm07 = mapStickerInfo.get("catenm07").toString();
			                		update.catenm08 = mapStickerInfo.get("catenm08").toString();
			                		update.catenm09 = mapStickerInfo.get("catenm09").toString();
			                		update.catenm10 = mapStickerInfo.get("catenm10").toString();
			                		update.catenm11 = mapStickerInfo.get("catenm11").toString();
			                		update.catenm12 = mapStickerInfo.get("catenm12").toString();
			                		update.catenm13 = mapStickerInfo.get("catenm13").toString();
			                		update.catenm14 = mapStickerInfo.get("catenm14").toString();
			                		update.catenm15 = mapStickerInfo.get("catenm15").toString();
			                		update.catenm16 = mapStickerInfo.get("catenm16").toString();
			                		update.catenm17 = mapStickerInfo.get("catenm17").toString();
			                		update.catenm18 = mapStickerInfo.get("catenm18").toString();
			                		update.catenm19 = mapStickerInfo.get("catenm19").toString();
			                		update.catenm20 = mapStickerInfo.get("catenm20").toString();
			                		update.catenm21 = mapStickerInfo.get("catenm21").toString();
			                		update.catenm22 = mapStickerInfo.get("catenm22").toString();
			                		update.catenm23 = mapStickerInfo.get("catenm23").toString();
			                		update.catenm24 = mapStickerInfo.get("catenm24").toString();
			                		update.catenm25 = mapStickerInfo.get("catenm25").toString();
			                		
			                		mListCategory.add(update);
		                		} catch (Exception e) {
		                			
		                		}
		                	}
				            
				            // Reached only when rt is "success".
				            LoadUpdatedCategory();
						}
					} catch (Exception e) {
						
					}
				} else {
					Toast.makeText(ActivityUpdateSticker.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void callFailed() {
				setGirdView();
			}
		}, this, true, true, true, "http://update-server.example/API/");
	}
	
	/**
	 * show dialog for choosing new sticker categories
	 */
	public void LoadUpdatedCategory() {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		
		SharedPreferences pref = this.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
		// Stored categories live at indexes 0 to count-1 under "Update_Category_Code_" plus the
		// index.
		int downloadcount = pref.getInt("Update_Category_Count", 0);
		boolean isValid = false;
		
		// renew category list: drop categories that are already downloaded
		for (int i = mListCategory.size()-1; i>=0; i--) {
			UpdateCategoryData cate = mListCategory.get(i);
			isValid = false;
			for (int j=0; j<downloadcount; j++) {
				String id = pref.getString("Update_Category_Code_" + j, "");
				// An empty stored code never matches, so missing entries do not remove anything.
				if (id.length() > 0 && id.equals(cate.catecode)) {
					isValid = true;
					break;
				}
			}
			
			if (isValid) {
				mListCategory.remove(i);
			}
			
		}
		
		// If every category is already stored, or none arrived, a toast is shown instead of the
		// dialog.
		if (mListCategory.size() > 0) {

			LayoutInflater factory = LayoutInflater.from(this);
			View viewDlg = factory.inflate(R.layout.update_category, null);
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(viewDlg);
	
			((TextView)viewDlg.findViewById(R.id.tvTitle)).setText(msgTitle);
			
			// Category
			mListNewStickerSet = (HListView ) viewDlg.findViewById(R.id.lv_newstickerset);
			mAdapterNewStickerSet = new StickerNewCategoryAdapter(this, mListCategory);        
	        mListNewStickerSet.setAdapter(mAdapterNewStickerSet);
	        
	        mListNewStickerSet.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view,
						int position, long id) {

					// Taps on positions past the end of the list are ignored.
					if (position >= mListCategory.size())
						return;
					
					// Toggles the flag and swaps the check image on the tapped row directly,
					// without notifying the adapter.
					mListCategory.get(position).checked = !mListCategory.get(position).checked;
					if (mListCategory.get(position).checked) {
						((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_on);
					} else {
						((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_off);
					}
				}
			});
	
			
			builder.setPositiveButton(R.string.yes,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	
	        				// Re-reads the count when Yes is pressed, then appends each checked
	        				// category at the next index. With a count of 3 and two checked, they
	        				// go to 3 and 4 and the count ends at 5.
	        				SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
	        				int downloadcount = pref.getInt("Update_Category_Count", 0);
	        				
	        				boolean modified = false;
	        				for (int i = 0; i < mListCategory.size(); i++) {
	        					UpdateCategoryData cate = mListCategory.get(i);
	        					
	        					if (!cate.checked)
	        						continue;
	        					modified = true;
	        					
	        					// Each category is committed on its own, with the count set to its
	        					// index plus one, so the count always covers every entry written.
	        					Editor editor = pref.edit();
	        					editor.putInt("Update_Category_Count", downloadcount+1);
	        					editor.putString("Update_Category_Code_" + downloadcount, cate.catecode);
	        					editor.putString("Update_Category_Img_" + downloadcount, cate.imageUrl);
	        					
	        					editor.putString("Update_Category_" + downloadcount + "catenm01", cate.catenm01);
	        					editor.putString("Update_Category_" + downloadcount + "catenm02", cate.catenm02);
	        					editor.putString("Update_Category_" + downloadcount + "catenm03", cate.catenm03);
	        					editor.putString("Update_Category_" + downloadcount + "catenm04", cate.catenm04);
	        					editor.putString("Update_Category_" + downloadcount + "catenm05", cate.catenm05);
	        					editor.putString("Update_Category_" + downloadcount + "catenm06", cate.catenm06);
	        					editor.putString("Update_Category_" + downloadcount + "catenm07", cate.catenm07);
	        					editor.putString("Update_Category_" + downloadcount + "catenm08", cate.catenm08);
	        					editor.putString("Update_Category_" + downloadcount + "catenm09", cate.catenm09);
	        					editor.putString("Update_Category_" + downloadcount + "catenm10", cate.catenm10);
	        					editor.putString("Update_Category_" + downloadcount + "catenm11", cate.catenm11);
	        					editor.putString("Update_Category_" + downloadcount + "catenm12", cate.catenm12);
	        					editor.putString("Update_Category_" + downloadcount + "catenm13", cate.catenm13);
	        					editor.putString("Update_Category_" + downloadcount + "catenm14", cate.catenm14);
	        					editor.putString("Update_Category_" + downloadcount + "catenm15", cate.catenm15);
	        					editor.putString("Update_Category_" + downloadcount + "catenm16", cate.catenm16);
	        					editor.putString("Update_Category_" + downloadcount + "catenm17", cate.catenm17);
	        					editor.putString("Update_Category_" + downloadcount + "catenm18", cate.catenm18);
	        					editor.putString("Update_Category_" + downloadcount + "catenm19", cate.catenm19);
	        					editor.putString("Update_Category_" + downloadcount + "catenm20", cate.catenm20);
	        					editor.putString("Update_Category_" + downloadcount + "catenm21", cate.catenm21);
	        					editor.putString("Update_Category_" + downloadcount + "catenm22", cate.catenm22);
	        					editor.putString("Update_Category_" + downloadcount + "catenm23", cate.catenm23);
	        					editor.putString("Update_Category_" + downloadcount + "catenm24", cate.catenm24);
	        					editor.putString("Update_Category_" + downloadcount + "catenm25", cate.catenm25);
	        					
	        					editor.commit();
	        					
	        					downloadcount++;
	        				}
	        				
	        				// update categories
	        				if (modified) {
	        					// Refreshes the tab strip, which may now hold the new categories,
	        					// then returns to tab 0.
	        					mAdapterStickerSet.notifyDataSetChanged();

	        					setTab(0);
		        				mAdapterStickerSet.setSelectPos(0);
		        		        mAdapterStickerSet.notifyDataSetChanged();
		        		        
		        		        Toast.makeText(ActivityUpdateSticker.this, msgAlert, Toast.LENGTH_SHORT).show();
	        				}
	                    }
	                })
	                .setNegativeButton(R.string.no,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	
	                                /* User clicked Cancel */
	                            	dialog.cancel();
	                            }
	                        });
			
			AlertDialog dialog = builder.create();
	        dialog.show();
		} else {
			// Shown when no new categories remain to offer.
			Toast.makeText(ActivityUpdateSticker.this, R.string.alert_select_sticker_category, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * confirmFinish
	 */
	public void confirmFinish() {
		
		// Yes ends the activity with RESULT_OK; No just dismisses the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.confirm)
		.setMessage(R.string.confirm_cancel_update)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Cancelling also reports RESULT_OK, the same result the download path
						// returns.
						setResult(Activity.RESULT_OK);
						finish();
					}
				})
		.setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * get ScreenSize
	 */
	private void getDisplaySize() {
		
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7, getResources().getDisplayMetrics());
		
		int paddingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, getResources().getDisplayMetrics());
		
		// Screen width minus two margins and two paddings, split into three cells.
		CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE * 2) - (paddingWidth * 2)) / 3;
	}
	
	/**
	 * set GridView
	 */
	private void setGirdView() {
		
		// The adapter holds the mListData reference, so later refills show after
		// notifyDataSetChanged.
		mAdapter = new UpdateImageGridAdapter(this, mListData, CELL_SIZE, 1, false);
		mGridView.setAdapter(mAdapter);
		
		// loadData, called through setTab, needs the connector.
		if(m_oConnector == null) {
			m_oConnector = new Connector() ;
		}
		
		setTab(0);
	}
	
	/**
	 * set mType
	 * @param type
	 */
	private void setTab(final int type) {
		
		// mType is the tab position; mRealType is what CommonUtils maps it to, and it selects the
		// preference keys.
		mType = type;
		
		mRealType = CommonUtils.getRealCategoryType(this, mType);
		
		// Real type 2 gives the count key "Update_Sticker_Count2_" and image keys such as
		// "Update_Sticker_ImageUrl2_0".
		pref_key_count = "Update_Sticker_Count" + mRealType + "_";
		pref_key_imageurl = "Update_Sticker_ImageUrl" + mRealType + "_";
		pref_key_pidx = "Update_Filter_Art_Pidx" + mRealType + "_";
		
		// Runs synchronously, so mListDownloaded is ready before loadData's callback runs
		// updateCheck.
		loadDownloadedData();
		
		loadData();
		
	}
	
	/**
	 * load sticker list
	 */
	private void loadData() {
		
		// The category code comes from the tab position through CommonUtils, not from mRealType.
		String strCateCode = CommonUtils.getRealCategoryCode(this, mType);
		String [] strKeyParaAry = {"CateCode"};
        String [] strValueParaAry = {strCateCode};
        
        m_oConnector.execAsyncMethod("Sticker.asp", strKeyParaAry, strValueParaAry, new Connector.Callback() {
			
			@Override
			public void callFinished(Object result, int resCode) {
				
				if (resCode == HttpURLConnection.HTTP_OK) {
					try {
						// Cleared only on HTTP OK, so on failure the previous tab's stickers stay
						// in the grid.
						mListData.clear();
						
						Log.e("update", result.toString());
						Map<String, Map<String, Object>> mapResult = (Map<String, Map<String, Object>>) result;
						Map<String, Object> mapParamSet = mapResult.get("paramset");
			            ArrayList<Map<String, Object>> listData = (ArrayList<Map<String, Object>>)(mapParamSet.get("stickerinfo"));
			            for (int i = 0; i < listData.size(); i++) {
			            	
		                	Map<String, Object> mapStickerInfo = (Map<String, Object>) listData.get(i);
		                	
		                	try {
		                		UpdateData update = new UpdateData();
		                		
		                		// A pidx that fails to parse skips the entry. The thumbnail uses
		                		// the same "img" address as the full image.
		                		update.pidx = Integer.parseInt(mapStickerInfo.get("pidx").toString()); // style index
		                		update.imageUrl = mapStickerInfo.get("img").toString();
		                		update.thumbnailUrl = mapStickerInfo.get("img").toString();
		                		
		                		mListData.add(update);
	                		} catch (Exception e) {
	                			
	                		}
	                	}

			            // Marks stored stickers before the grid redraws.
			            updateCheck();
			            mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						// A response in an unexpected shape ends here with the failure toast.
						Toast.makeText(ActivityUpdateSticker.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityUpdateSticker.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void callFailed() {
				Toast.makeText(ActivityUpdateSticker.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
			}
		}, this, true, true, true, "http://update-server.example/API/");
	}
	
	/**
	 * load downloaded data
	 */
	private void loadDownloadedData() {
		
		// Rebuilt from preferences on every tab change.
		mListDownloaded.clear();
		
		SharedPreferences pref = this.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
		int downloadcount = pref.getInt(pref_key_count, 0);
		
		for (int i = 0; i < downloadcount; i++) {
			
			UpdateData sticker = new UpdateData();
			
			// A missing entry reads as pidx 0 with an empty image url.
			sticker.pidx = pref.getInt(pref_key_pidx + i, 0);
			sticker.imageUrl = pref.getString(pref_key_imageurl + i, "");
				
			mListDownloaded.add(sticker);
		}
	}
	
	/**
	 * updateData save to sticker data
	 */
	private void updateCheck() {
		
		// Compares every server sticker with every stored one by pidx. isCheck is reset first, so
		// only stored stickers start checked.
		for (int i = 0; i < mListData.size(); i++) {
			
			UpdateData dataAll = mListData.get(i);
			dataAll.isCheck = false;
			
			for (int k = 0; k < mListDownloaded.size(); k++) {
				UpdateData stickerSaved = mListDownloaded.get(k);
				
				if (dataAll.pidx == stickerSaved.pidx) {
					dataAll.isCheck = true;
					break;
				}
			}					
		}
	}	
	
	/**
	 * stickerData save to preference values 
	 * @param sticker
	 * @param downloadcount
	 */
	private void saveDataInfo(UpdateData sticker, int downloadcount) {
		
		// Writes the entry at the given index and sets the count to index+1. The task calls it
		// with 0, 1, 2 and so on, so the count ends equal to the entries saved.
		SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		
		editor.putInt(pref_key_count, downloadcount+1);
		editor.putInt(pref_key_pidx + downloadcount, sticker.pidx);
		editor.putString(pref_key_imageurl + downloadcount, sticker.imageUrl);

		editor.commit();
	}	
	
	/**
	 * check that a file lies inside the given folder
	 */
	private boolean isInsideFolder(File file, String folder) {
		// Canonical paths resolve "." and ".." segments. The added separator stops a sibling such
		// as "folder2" from matching "folder". A failure to resolve counts as outside.
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * save data to preference
	 */
	private void saveData() {
		
		// Rebuilt on each OK press.
		mListDownloading.clear();

		for (int i = 0; i < mListData.size() ; i++) {
			
			UpdateData sticker = mListData.get(i);
			
			// Only checked stickers are kept. Because the task resets the stored count to 0,
			// stored stickers left unchecked drop out of the stored list.
			if (sticker.isCheck == true) {
				
				UpdateData savedSticker = new UpdateData();
				
				savedSticker.isCheck = false;
				savedSticker.pidx = sticker.pidx;
				savedSticker.imageUrl = sticker.imageUrl;
				
				// For a sticker already stored, its local path is kept and isCheck is set, so the
				// task re-records it without downloading.
				for (int k = 0; k < mListDownloaded.size(); k++) {
					UpdateData stickerSaved = mListDownloaded.get(k);
					
					if (sticker.pidx == stickerSaved.pidx) {
						savedSticker.imageUrl = stickerSaved.imageUrl;
						savedSticker.isCheck = true;
						break;
					}
				}					
				
				mListDownloading.add(savedSticker);
			}
		}
		
		new DownloadFileAsync().execute(new String[3]);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: 
        	
        	// Built on the first showDialog with this id. It shows a 0-100 percent bar, and
        	// onProgressUpdate sets the item counter text.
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
    
    /**
     * doInBackground runs off the UI thread; the other callbacks run on it, so only they touch the
     * dialog.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {  
    	String result = "";
    	
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }  
        @Override
        protected String doInBackground(String... aurl) {
        	
        	// Next preference index to write; it only advances for entries actually saved.
        	int counter = 0;
 
    			SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
    			Editor editor = pref.edit();
    			// Resets the stored count before the loop, so the list is rewritten from index 0
    			// with only the entries that succeed.
    			editor.putInt(pref_key_count, 0);
    			editor.commit();
    		
			for (int i = 0; i < mListDownloading.size(); i++) {
				
				// Each progress update carries the 1-based item number and a percent.
				publishProgress(String.valueOf(i+1), String.valueOf(0));
				                
				UpdateData sticker = mListDownloading.get(i);
				if (sticker.isCheck == true) {
					// already saved
				} else {
					// download from server
					
					String url = sticker.imageUrl;
					// Text after the last dot: ".../a.png" gives "png". With no dot, lastIndexOf
					// returns -1 and the whole url is used.
					String extension = url.substring(url.lastIndexOf(".") + 1);
					
					// For category code "C1", pidx 7 and "png", this is the folder plus
					// "/imgC1_7.png".
					String fileName = folder_name + "/img" + CommonUtils.getRealCategoryCode(ActivityUpdateSticker.this, mType) + "_" + sticker.pidx + "." + extension;
					File file = new File(fileName);
					// A path that resolves outside the folder is skipped without saving, which
					// makes the final result "fail".
					if (!isInsideFolder(file, folder_name)) {
						continue;
					}

					int count = 0;
					boolean res = false;
					
					try {
			            HttpClient client = new DefaultHttpClient() ;
		                HttpGet getRequest = new HttpGet(url);
		                HttpResponse response = client.execute(getRequest);
		                InputStream is = response.getEntity().getContent();
			            
				        FileOutputStream fos = new FileOutputStream(file);
				        BufferedOutputStream out = new BufferedOutputStream(fos);
	
	                    // Percent below is total*100/lengthOfFile in long arithmetic: 51200 of
	                    // 102400 bytes gives 50.
	                    long lengthOfFile = response.getEntity().getContentLength();
	
			            // Reads in chunks of up to 100 KB.
			            byte data[] = new byte[1024 * 100];
	
			            int total = 0;
	
			            while ((count = is.read(data)) > 0) {
			                out.write(data, 0, count);
			                total += count;
			                
			                String strProgress = String.valueOf(total*100/lengthOfFile);
		                	publishProgress(String.valueOf(i+1), strProgress);
			            }
	
					    is.close();
				        out.close();
				        fos.close();
				        
				        // Set only when the whole copy finished. Any exception leaves it false,
				        // and the sticker is skipped without a preference entry.
				        res = true;
					} catch (Exception e) {
					}
					
					if (res == true) {
						// downloaded
					} else {
						// failed
						continue;
					}
					
					// From now on the stored url is the local file path, which saveData carries
					// forward for already-stored stickers.
					sticker.imageUrl = fileName;  
				}
				
				// Saves at the next index, then advances the counter.
				saveDataInfo(sticker, counter++);
    			
    			publishProgress(String.valueOf(i+1), String.valueOf(100));
    			
			} // imageURL loop
            
        	// null means every sticker was saved; "fail" means at least one was skipped.
        	return counter < mListDownloading.size() ? "fail" : null;
        }  
        
        @Override
        protected void onProgressUpdate(String... progress) {
	        // progress[1] is the percent and progress[0] the 1-based item number, shown against
	        // the total.
	        mProgressDialog.setProgress(Integer.parseInt(progress[1]));
	        mProgressDialog.setProgressNumberFormat(progress[0] + "/" + mListDownloading.size());
        }        
        
        @Override
        protected void onPostExecute(String failure) {
        	// Whatever the outcome, the activity shows a toast and finishes with RESULT_OK.
        	dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        	
			Toast.makeText(ActivityUpdateSticker.this, failure != null ? R.string.failed_loading : R.string.success_download, Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
        }
    }	
}
