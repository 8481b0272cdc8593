/*
 * Loads the photo from the intent's path and turns it upright, then places it under a card chosen
 * from a horizontal list. Sizing has to wait until the container is measured, so a Handler polls
 * for that and then shows the first built-in card. Loading the art, fitting the card box, saving
 * and the leave dialog come from PhotoFrameActivity's static helpers. The list is rebuilt from
 * shared preferences each time the download screen returns.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo given in "data" (a file path) in a card's photo area, under the card's art. The card
 * list holds the download entry, the downloaded cards and the built-in ones; a card has one photo
 * area, as fractions of its width and height.
 */
public class PhotoCardActivity extends BaseActivity implements OnClickListener {
	RelativeLayout mLayoutContainer;
	RelativeLayout mLayoutMain;
	ImageView mImgPhoto;
	ImageView mImgCard;
	HorizontalListView mListCard;
	
	/**
	 * Index 0 is the download entry and the last BUILTIN_COUNT entries are the built-in cards, so
	 * size() - BUILTIN_COUNT is the first built-in one.
	 */
	List<PhotoFrameInfo> mListCardData = new ArrayList<PhotoFrameInfo>();
	PortfolioFrameAdapter mCardAdapter;
	
	String mFilePath = "";
	Bitmap mBitmap;
	
	/**
	 * These stay 0 until the handler reads the container's size; showCard fits the card into them.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	
	/** the type ConfirmActivity is given for a saved card */
	static final int FINISH_TYPE = 3;
	
	/**
	 * Request code for the download screen, matched in onActivityResult.
	 */
	static final int REQUEST_UPDATE = 1234;
	
	/** the number of built-in cards, which end the list */
	static final int BUILTIN_COUNT = 3;
	
	/** Polls every 100 ms until the container has a size, then shows the first built-in card. */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The width is 0 until the first layout pass.
			if(mLayoutContainer.getWidth()>0){
				SCREEN_WIDTH = mLayoutContainer.getWidth();
				SCREEN_HEIGHT = mLayoutContainer.getHeight();
				// With the download entry and two downloaded cards the size is 6, so index 3 is
				// the s_photocard_1 card.
				showCard(mListCardData.get(mListCardData.size() - BUILTIN_COUNT));
			}else{
				// Re-posts itself until the container is laid out; onDestroy removes any pending
				// message.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photocard);
		SMLog.e("DEBUG", String.format("PhotoCardActivity"));
		
		mFilePath = getIntent().getStringExtra("data");
		// getBitmap is given a 1280 * 720 limit. The result may be null, which modifyImage checks
		// before doing anything.
		mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + mFilePath), this, 1280 * 720);
		// Runs before the view is given the bitmap, so the view gets the turned one.
		modifyImage();
		
		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain      = (RelativeLayout)findViewById(R.id.layoutMain);
		mImgPhoto        = (ImageView)findViewById(R.id.imgPhoto);
		mImgCard         = (ImageView)findViewById(R.id.imgCard);
		mListCard        = (HorizontalListView)findViewById(R.id.lv_frame);
		
		mImgPhoto.setImageBitmap(mBitmap);
		
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.imgSave).setOnClickListener(this);
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		initCardData();
		initCardList();
		
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Turns the photo upright by its EXIF orientation, as PortfolioActivity does with the photo
	 * it is given: only the three rotation values turn it.
	 */
	private void modifyImage(){
		if(mBitmap == null)
			return;
		int rotate = 0;
		// If the file's EXIF can't be read, rotate stays 0 and the photo shows as decoded.
		try{
			int orientation = new ExifInterface(mFilePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotate = 90;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotate = 180;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotate = 270;
		}catch(IOException e){
			e.printStackTrace();
		}
		if(rotate == 0)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		// A 90 or 270 turn swaps the sides, so a 1280 x 720 photo becomes 720 x 1280.
		Bitmap turned = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		// createBitmap can hand back the same object; recycling it then would destroy the photo in
		// use.
		if(turned != mBitmap){
			mBitmap.recycle();
			mBitmap = turned;
		}
	}
	
	/**
	 * Rebuilds the list: the download entry, the cards saved by ActivityUpdatePhotoCardBack in
	 * their saved order, then the built-in cards.
	 */
	private void initCardData(){
		// Cleared first, so rebuilding after a download doesn't duplicate entries.
		mListCardData.clear();
		mListCardData.add(new PhotoFrameInfo(R.drawable.btn_down_photocard, 0));
		
		SharedPreferences sp = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		int count = sp.getInt("Update_Photocard_Back_Count", 0);
		for(int i = 0; i < count; i++){
			PhotoFrameInfo info = new PhotoFrameInfo(sp.getString("Update_Photocard_Back_ThumbUrl" + i, ""),
					sp.getString("Update_Photocard_Back_ImageUrl" + i, ""));
			// Missing keys default to 0, 0, 1, 1, which makes the whole card the photo area.
			info.addFrame(new RectF(sp.getFloat("Update_Photocard_Back_Sx" + i, 0),
					sp.getFloat("Update_Photocard_Back_Sy" + i, 0),
					sp.getFloat("Update_Photocard_Back_Ex" + i, 1),
					sp.getFloat("Update_Photocard_Back_Ey" + i, 1)));
			mListCardData.add(info);
		}
		
		PhotoFrameInfo info = new PhotoFrameInfo(R.drawable.s_photocard_1, R.drawable.photocard_1);
		// On a card 320 wide and 480 tall, this area runs from x 40 to 280 and from y 45 to 435.
		info.addFrame(new RectF(0.125f, 0.09375f, 0.875f, 0.90625f));
		mListCardData.add(info);
		
		info = new PhotoFrameInfo(R.drawable.s_photocard_2, R.drawable.photocard_2);
		info.addFrame(new RectF(0.09375f, 0.125f, 0.90625f, 0.875f));
		mListCardData.add(info);
		
		info = new PhotoFrameInfo(R.drawable.s_photocard_3, R.drawable.photocard_3);
		info.addFrame(new RectF(0.125f, 0.125f, 0.875f, 0.875f));
		mListCardData.add(info);
	}
	
	private void initCardList(){
		// The adapter holds this same list, so notifyDataSetChanged after a rebuild is enough.
		mCardAdapter = new PortfolioFrameAdapter(this, mListCardData);
		mListCard.setAdapter(mCardAdapter);
		
		mListCard.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens the download screen; its result rebuilds this list.
				if(position == 0){
					Intent intent = new Intent(PhotoCardActivity.this, ActivityUpdatePhotoCardBack.class);
					startActivityForResult(intent, REQUEST_UPDATE);
				}else{
					// Positions map straight into mListCardData because the adapter shows that
					// list.
					showCard(mListCardData.get(position));
				}
			}
		});
	}
	
	/**
	 * Fits the card into the container by its art's aspect ratio, shows the art and puts the
	 * photo, cropped to fill, into the card's photo area.
	 */
	private void showCard(PhotoFrameInfo info){
		Point size = new Point();
		Drawable art = PhotoFrameActivity.loadArt(this, info, size);
		// Unreadable art or a zero size leaves the previous card on screen.
		if(art == null || size.x <= 0 || size.y <= 0)
			return;
		
		// The box is the card's size on screen; the photo area's fractions are applied to it.
		Point box = PhotoFrameActivity.fitLayout(mLayoutMain, size, SCREEN_WIDTH, SCREEN_HEIGHT);
		int width = box.x, height = box.y;
		
		mImgCard.setImageDrawable(art);
		
		// edges rounded one by one, so the photo fills the card's hole to the last pixel
		RectF r = info.imgRects.get(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImgPhoto.getLayoutParams();
		// At width 333: left is round(41.625) = 42 and right is round(291.375) = 291, so the width
		// is 249.
		params.leftMargin = Math.round(r.left*width);
		params.topMargin = Math.round(r.top*height);
		params.width = Math.round(r.right*width) - params.leftMargin;
		params.height = Math.round(r.bottom*height) - params.topMargin;
		mImgPhoto.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_frame){
			// Toggles only the card list; this screen has no other panels.
			mListCard.setVisibility(mListCard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}else if(v.getId() == R.id.imgBack){
			PhotoFrameActivity.confirmFinish(this);
		}else if(v.getId() == R.id.imgSave){
			// the card as it shows, saved as the photo frame screen saves a frame
			PhotoFrameActivity.save(this, mLayoutMain, FINISH_TYPE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_UPDATE){
			// rebuilt whatever the result, so what that screen saved shows up
			initCardData();
			// The adapter re-reads the rebuilt list it already holds.
			mCardAdapter.notifyDataSetChanged();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed(){
		PhotoFrameActivity.confirmFinish(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops a pending poll, so the handler can't reach the views after the screen is gone.
		mHandler.removeMessages(0);
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
