/*
 * Shows a photo inside a card-shaped frame, lets the user add image and text stickers and change
 * the frame background, and saves the composed card as a JPEG. onCreate decodes the photo named in
 * the intent, applies its EXIF rotation, the front-camera mirror and an optional crop, builds the
 * frame list, then starts mHandler. mHandler polls every 100 ms until the container has a width,
 * fits the card into it and sets RULE, the card-to-pixel scale used to place the photo. Results
 * from the gallery, effect, text and frame-download screens come back through onActivityResult,
 * keyed by request code. mTabHideHandler hides open menus after five seconds without activity.
 */
package com.cyrinix.photocrackerpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.edit.utils.EditStickerImageView;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;
import com.cyrinix.photocrackerpro.edit.utils.TextStickerInfo;
import com.cyrinix.photocrackerpro.filtercamera.ui.VerticalSeekBar;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameAdapter;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameInfo;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioImageCard;
import com.cyrinix.photocrackerpro.update.UpdateData;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener.ScrollState;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PortfolioActivity extends BaseStickerActivity implements OnClickListener,BaseInputTextInterface {
	/**
	 * Root of the composed card; it is sized to LAYOUT_WIDTH x LAYOUT_HEIGHT, and its drawing is
	 * what the save button captures.
	 */
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutContainer;
	
	/**
	 * Photo view placed inside the frame's image rectangle; resetImageSize sets its margins and
	 * size from card units times RULE.
	 */
	PortfolioImageCard 	mImgThumb;
	/**
	 * Drop shadow behind the card, kept SHADOW_MARGIN larger than the card on every side.
	 */
	ImageView  			mImgFrameShadow;
	/**
	 * Frame choices in list order: the download entry at index 0, then any downloaded backs, then
	 * the built-in frames 2 to 11.
	 */
	List<PortfolioFrameInfo>   mListCardData = new ArrayList<PortfolioFrameInfo>();
	PortfolioFrameAdapter mFrameAdapter;
	/**
	 * Index into mListCardData from the "frame" intent extra, default 0, applied once the layout
	 * is measured.
	 */
	int 				mFrameNo;
	
	/**
	 * Card size in the card's own design units, in which the frame rectangles are given; set in
	 * onCreate before mHandler first runs.
	 */
	int   CARD_WIDTH = 0;
	int   CARD_HEIGHT = 0;
	Bitmap mBitmap;
	/**
	 * Starts at 1 but is replaced in onCreate by 8dp in pixels before mHandler first reads it.
	 */
	int    SHADOW_MARGIN = 1;
	/**
	 * Container size less the shadow margin on both sides: the area the card must fit in.
	 */
	int    SCREEN_WIDTH = 0;
	int    SCREEN_HEIGHT = 0;
	/**
	 * Card size in pixels after fitting CARD_WIDTH:CARD_HEIGHT into the SCREEN area.
	 */
	int    LAYOUT_WIDTH = 0;
	int    LAYOUT_HEIGHT = 0;	
	
	/**
	 * Pixels per card unit, LAYOUT_WIDTH / CARD_WIDTH; stays 1.0 until the layout pass in
	 * mHandler.
	 */
	float  RULE = 1.0f;
	
	HorizontalListView  mListFrame;
	
	/**
	 * Path of the photo file currently shown; cropImage rewrites this file, and gallery and effect
	 * results replace the path.
	 */
	String mFilePath = "";
	

	/**
	 * Sizes the card once the container has been laid out; until then getWidth() is 0, so it
	 * re-posts itself every 100 ms.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutContainer.getWidth()>0){
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN*2;			
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN*2;
				// The card is fitted by comparing aspect ratios: for a 600x700 card in a 968x1368
				// area, rate 0.857 > rRate 0.708, so the width fills (968) and height is 968/0.857
				// = 1129, giving RULE 1.613.
				float rate = (float)CARD_WIDTH/CARD_HEIGHT;
				float rRate = (float)SCREEN_WIDTH/SCREEN_HEIGHT;
				if(rate>rRate){
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int)(SCREEN_WIDTH/rate);
				}else{
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int)(SCREEN_HEIGHT*rate);
				}
				RULE = (float)LAYOUT_WIDTH/CARD_WIDTH;
				
				// The shadow, main card and sticker layer all share the fitted size; stickers are
				// positioned against mLayoutSticker, so it must match the card.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImgFrameShadow.getLayoutParams();
				params.width = LAYOUT_WIDTH + SHADOW_MARGIN*2;
				params.height = LAYOUT_HEIGHT + SHADOW_MARGIN*2;
				
				mImgFrameShadow.setLayoutParams(params);
				mImgFrameShadow.setVisibility(View.VISIBLE);
				
				params = (RelativeLayout.LayoutParams)mLayoutMain.getLayoutParams();
				params.width = LAYOUT_WIDTH;
				params.height = LAYOUT_HEIGHT;
				
				mLayoutMain.setLayoutParams(params);
				
				params = (RelativeLayout.LayoutParams)mLayoutSticker.getLayoutParams();
				params.width = LAYOUT_WIDTH;
				params.height = LAYOUT_HEIGHT;
				
				mLayoutSticker.setLayoutParams(params);
				
				// resetImageSize must follow the RULE computation, because it scales the frame
				// rectangle by RULE.
				mImgThumb.setImageBitmap(mBitmap);
				resetImageSize(mFrameNo);
				
				// Sticker setup needs LAYOUT_WIDTH and LAYOUT_HEIGHT, so it is done here rather
				// than in onCreate.
				initSticker(); // init stickers
				selectTab(1); // show the frame tab
				
			}else{
				// container not laid out yet, retry shortly
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_portfolio);
		
		SMLog.e("DEBUG", String.format("PortfolioActivity"));
		
		TextView txtMainTitle = (TextView)findViewById(R.id.txtMainTitle);
		// The title font asset is applied for every language except Russian.
		if(!CommonUtils.getLanguagCode(this).equals("ru"))
			txtMainTitle.setTypeface(Typeface.createFromAsset(getAssets(),
			 		"title_font.ttf"));
		
		// The photo path and starting frame index come from the launching screen; a missing "data"
		// extra leaves mFilePath null.
		mFilePath = getIntent().getStringExtra("data");
		mFrameNo = getIntent().getIntExtra("frame", 0);
		
		// The decode is bounded by 1280*720, passed to getBitmap as the size limit.
		Uri photoUri = Uri.parse("file://" + mFilePath);
		int maxSize = 1280*720;
		mBitmap = CommonUtils.getBitmap(photoUri, this, maxSize);
		
		// Rotation and mirroring run before cropping, so the crop extras are read against the
		// turned, mirrored image.
		modifyImage();
		cropImage();		
		
		// Converts 8dp to pixels for the current screen density.
		SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				8f, this.getResources().getDisplayMetrics());
		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain      = (RelativeLayout)findViewById(R.id.layoutMain);	
		mLayoutSticker   = (RelativeLayout)findViewById(R.id.layoutSticker);
		mImgThumb        = (PortfolioImageCard)findViewById(R.id.imgThumb);
		mImgFrameShadow  = (ImageView)findViewById(R.id.imgFrameShadow);
		mListFrame        = (HorizontalListView)findViewById(R.id.lv_frame);
		
		mLayoutGridViews   = (LinearLayout)findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout)findViewById(R.id.layout_subbottom);
		mListStickerSet  = (HListView)findViewById(R.id.lv_stickerset);
		mGridStickers        = (GridView)findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		
		// Scrolling either horizontal list restarts the five-second hide timer, so a list is not
		// hidden while the user is moving through it.
		mListFrame.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
            	mTabHideHandler.removeMessages(0);
            	mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        });
		
		mListStickerSet.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// All tab and toolbar buttons go to onClick, which dispatches on the view id.
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.imgSave).setOnClickListener(this);
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		
		CARD_WIDTH = CommonUtils.POLAROID_WIDTH;
		CARD_HEIGHT = CommonUtils.POLAROID_HEIGHT;
		
		initFrameData();
		initFrameList();
		
		// First poll for the container size; see mHandler.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Crops the photo to a horizontal band and writes it back over mFilePath, only when the caller
	 * passes isPick=false; the default true skips it.
	 */
	private void cropImage(){
		boolean isPick = getIntent().getBooleanExtra("isPick", true);
		if(!isPick && mBitmap!=null){
				// top and height are in a coordinate space whose width is the "width" extra; rate
				// rescales them to bitmap pixels. With a 1080-wide bitmap and width 540, rate is
				// 2, so top 100 and height 400 keep rows 200 to 1000 at full width. Missing extras
				// default to 1.
				int top = getIntent().getIntExtra("top", 1);
				int height = getIntent().getIntExtra("height", 1);
				int width = getIntent().getIntExtra("width", 1);
				float rate = (float)mBitmap.getWidth()/width;
				Bitmap bmp = Bitmap.createBitmap(mBitmap, 0, (int)(top*rate), 
						mBitmap.getWidth(), (int)(height*rate));
				// The uncropped bitmap is released once the cropped copy exists.
				mBitmap.recycle();
				mBitmap = bmp;
					
				File f = new File(mFilePath);
				try{
					FileOutputStream fos = new FileOutputStream(f);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					// the file now holds the mirrored photo; photos read later are not mirrored again
					getIntent().removeExtra("isFront");
				}catch(Exception e){
					
				}
		}
	}
	
	/**
	 * Turns mBitmap upright from the file's EXIF orientation, then mirrors it when the intent says
	 * the front camera took it.
	 */
	private void modifyImage() {
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			ExifInterface exif;
			exif = new ExifInterface(mFilePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Values other than the three rotations, such as ORIENTATION_NORMAL, leave rotate at 0,
		// and rotate() then returns the bitmap as it is.
		if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
			// Do nothing. The original image is fine.
		} else {
			int rotate = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotate = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotate = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotate = 270;
			mBitmap = rotate(mBitmap, rotate);
		}
		// "isFront" is removed from the intent after the first crop and after a gallery pick, so
		// later calls do not mirror again.
		boolean isFrontCamera = getIntent().getBooleanExtra("isFront", false);		

		if(isFrontCamera){
			mBitmap = flip(mBitmap);
		} 
	}

	/**
	 * Mirrors left to right with a -1 x scale; createBitmap applies the matrix and sizes the
	 * result to its bounds.
	 */
	private Bitmap flip(Bitmap b) {
		if (b == null)
			return null;
		
		Bitmap result = b;
		try {
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return b;
		}
		// createBitmap can hand back the source itself, so the source is only recycled when a new
		// bitmap was made.
		if (b != result) {
			b.recycle();
		}
		return result;		
	}
	
	/**
	 * Returns a copy of b turned by degrees, recycling b when a new bitmap was created; a 90 or
	 * 270 turn swaps width and height in the result.
	 */
	private Bitmap rotate(Bitmap b, int degrees) {
		if(degrees==0)
			return b;
		if (b == null)
			return null;
		
		Bitmap result = b;
		try {
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees, b.getWidth(), b.getHeight());
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return b;
		}
		if (b != result) {
			b.recycle();
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initFrameList(){
		mFrameAdapter = new PortfolioFrameAdapter(this, mListCardData);
		mListFrame.setAdapter(mFrameAdapter);
		
		mListFrame.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position == 0){
					Intent intent = new Intent(PortfolioActivity.this, ActivityUpdatePolaroidBack.class);
					startActivityForResult(intent, 1234);
				}else{
					PortfolioFrameInfo info = mListCardData.get(position);
					
					// Entries with type 0 use a drawable resource; the others are decoded from the
					// file path in imgUrl.
					if(info.type == 0){
						mLayoutSticker.setBackgroundResource(info.resid);
					}else{
						Point pt = new Point();
						Bitmap fBitmap = CommonUtils.getBitmapWithSize(Uri.parse("file://"+info.imgUrl), PortfolioActivity.this, 1280 * 720, pt);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(fBitmap);
						mLayoutSticker.setBackground(bitmapDrawable);
					}
					// Picking a frame restarts the hide countdown so the list stays open while the
					// user browses.
					setTimeForHideMenu();
				}
			}
		});
	}

	/**
	 * Wires sticker touch handling and the alpha slider, then builds the sticker grid and
	 * sticker-set list with a cell size of a quarter of the display width.
	 */
	private void initSticker(){
		int size = (int) (CommonUtils.getDisplaySize(this).x / 4f);

		// The alpha panel consumes its touches so they never reach the parent listener, which
		// would deactivate the sticker being adjusted and hide the panel.
		mLayoutAlpha.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// A touch-down anywhere in the parent deactivates all stickers; returning false lets the
		// event go on to the sticker views, so the touched one can become active again.
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mSeekAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are applied, so setProgressAndThumb in showAlphaSeek does not
				// feed back into the sticker; progress 35 sets alpha 0.35.
				if(fromUser && currentStickerImageView!=null)
				{
					currentStickerImageView.setMyAlpha((float)(progress) / 100);
				}
			}
		});
		
		initStickerGrid(size, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	
	/**
	 * Rebuilds the frame list from scratch, so calling it again after a download does not
	 * duplicate entries. The downloaded backs go between the first entry and the built-in frames,
	 * so built-in frame indexes shift by the stored count.
	 */
	private void initFrameData(){
		mListCardData.clear();
		PortfolioFrameInfo info = new PortfolioFrameInfo(R.drawable.btn_down_card, 
				R.drawable.pf_frame_1, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		SharedPreferences sp = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		
		// Downloaded backs are stored under numbered keys 0 to count-1, each with an image path
		// and a thumbnail path.
		int count = sp.getInt("Update_Polaroid_Back_Count", 0);
		for(int i = 0; i < count; i++){
			UpdateData data = new UpdateData();			
			data.pidx 		 = sp.getInt("Update_Polaroid_Back_Pidx" + i, 0);
			data.imageUrl 	 = sp.getString("Update_Polaroid_Back_ImageUrl" + i, "");
			data.thumbnailUrl= sp.getString("Update_Polaroid_Back_ThumbUrl" + i,"");
			
			info = new PortfolioFrameInfo(data.thumbnailUrl, data.imageUrl, new RectF( 29f, 29f, 546f, 461f), 
															 new RectF(414f, 495f, 543f, 532f), 
															 new RectF(414f, 600f, 543f, 622f));;
			mListCardData.add(info);
		}
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_2, 
								    R.drawable.pf_frame_2, 
									new RectF( 29f, 29f, 546f, 461f), 
									new RectF(414f, 495f, 543f, 532f), 
									new RectF(414f, 600f, 543f, 622f));;
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_3, 
								    R.drawable.pf_frame_3, 
									new RectF( 29f, 29f, 546f, 461f), 
									new RectF(414f, 495f, 543f, 532f), 
									new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_4, 
								    R.drawable.pf_frame_4, 
									new RectF( 29f, 29f, 546f, 461f), 
									new RectF(414f, 495f, 543f, 532f), 
									new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_5, 
								    R.drawable.pf_frame_5, 
									new RectF( 29f, 29f, 546f, 461f), 
									new RectF(414f, 495f, 543f, 532f), 
									new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_6, 
								    R.drawable.pf_frame_6, 
									new RectF( 29f, 29f, 546f, 461f), 
									new RectF(414f, 495f, 543f, 532f), 
									new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_7, 
				R.drawable.pf_frame_7, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_8, 
				R.drawable.pf_frame_8, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_9, 
				R.drawable.pf_frame_9, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_10, 
				R.drawable.pf_frame_10, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		mListCardData.add(info);
		
		info = new PortfolioFrameInfo(R.drawable.s_pf_frame_11, 
				R.drawable.pf_frame_11, 
				new RectF( 29f, 29f, 546f, 461f), 
				new RectF(414f, 495f, 543f, 532f), 
				new RectF(414f, 600f, 543f, 622f));
		
		mListCardData.add(info);
		
	}
	
	/**
	 * Applies frame index to the card: it sets the sticker layer background and places the photo
	 * at the frame's image rectangle scaled by RULE. With rectangle (29,29,546,461) and RULE
	 * 1.613, the photo gets a 46px margin and a size of 834x696.
	 */
	@SuppressWarnings("deprecation")
	private void resetImageSize(int index){		
		PortfolioFrameInfo info = mListCardData.get(index);
		
		if(info.type == 0){
			mLayoutSticker.setBackgroundResource(info.resid);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImgThumb.getLayoutParams();
			params.leftMargin = (int)(info.imgRect.left*RULE);
			params.topMargin  = (int)(info.imgRect.top*RULE);
			params.width = (int)((info.imgRect.right - info.imgRect.left)*RULE);
			params.height =(int)((info.imgRect.bottom - info.imgRect.top)*RULE);
			
			mImgThumb.setLayoutParams(params);
			// The photo card is told its fixed pixel size after the layout params change.
			mImgThumb.fixCurrentSize(params.width,params.height);
		}else{
			Point pt = new Point();
			Bitmap fBitmap = CommonUtils.getBitmapWithSize(Uri.parse("file://"+info.imgUrl), this, 1280 * 720, pt);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(fBitmap);
			
			mLayoutSticker.setBackground(bitmapDrawable);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImgThumb.getLayoutParams();
			params.leftMargin = (int)(info.imgRect.left*RULE);
			params.topMargin  = (int)(info.imgRect.top*RULE);
			params.width = (int)((info.imgRect.right - info.imgRect.left)*RULE);
			params.height =(int)((info.imgRect.bottom - info.imgRect.top)*RULE);
			
			mImgThumb.setLayoutParams(params);
			mImgThumb.fixCurrentSize(params.width,params.height);
		}			
		
	}
	
	/**
	 * An alpha of -1 means no sticker is selected, which hides the panel; otherwise 0.5 puts the
	 * slider at 50.
	 */
	@Override
	public void	showAlphaSeek(float alpha)
	{
		if(alpha != -1f){
			((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int)(alpha * 100));
			mLayoutAlpha.setVisibility(View.VISIBLE);
		}
		else{
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	/**
	 * Tabs 1 (frame) and 3 (sticker) toggle their list; tabs 0, 2 and 4 close every panel before
	 * their button opens another screen. Every call clears the tab highlights and deactivates all
	 * stickers first.
	 */
	private void selectTab(int no){
		findViewById(R.id.imgFrame).setSelected(false);
		findViewById(R.id.imgSticker).setSelected(false);
		resetAllStickerActive();
		switch (no){
		case 0:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			// Outside its own tab the sticker-set list is set INVISIBLE, not GONE; both count as
			// not visible in the toggle check.
			mListStickerSet.setVisibility(View.INVISIBLE);
			mListFrame.setVisibility(View.GONE);
			break;
		case 1:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			
			if(mListFrame.getVisibility() == View.VISIBLE){
				mListFrame.setVisibility(View.GONE);
				findViewById(R.id.imgFrame).setSelected(false);
			}else{
				mListFrame.setVisibility(View.VISIBLE);
				findViewById(R.id.imgFrame).setSelected(true);
				setTimeForHideMenu();
			}
			break;
		case 2:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			mListFrame.setVisibility(View.GONE);
			break;
		case 3:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);			
			mListFrame.setVisibility(View.GONE);
			
			if(mListStickerSet.getVisibility() == View.VISIBLE){
				mListStickerSet.setVisibility(View.GONE);
				findViewById(R.id.imgSticker).setSelected(false);
			}else{
				mListStickerSet.setVisibility(View.VISIBLE);
				findViewById(R.id.imgSticker).setSelected(true);
				setTimeForHideMenu();
			}
			
			break;
		case 4:
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			mListFrame.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override	
	public void onClick(View v) {
		// The gallery returns under request code 3 and replaces the photo.
		if(v.getId() == R.id.btn_gallery){
			selectTab(0);
			
			Intent intent = new Intent(this, GalleryAllActivity.class);
			intent.putExtra("isone", true);
			intent.putExtra("nextmethod", 0);
			startActivityForResult(intent, 3);
		}else if(v.getId() == R.id.imgBack){
			confirmFinish();
		}else if(v.getId() == R.id.btn_frame){			
			selectTab(1);
		}else if(v.getId() == R.id.btn_effect){
			// The effect screen works on the current file and answers under request code 4 with
			// the new file's Uri.
			selectTab(2);
			
			Intent intent = new Intent(this, CollageEditActivity.class);
			intent.putExtra("data", "file://" + mFilePath);
			intent.putExtra("type", 2);
			
			startActivityForResult(intent, 4);
		}else if(v.getId() == R.id.btn_sticker){
			selectTab(3);
			
		}else if(v.getId() == R.id.btn_text){
			// New text is typed in a separate screen and comes back under request code 5 as a
			// TextStickerInfo.
			selectTab(4);
			Intent intent = new Intent(this, ActivityInputText.class);
			startActivityForResult(intent, 5);
			
		}else if(v.getId() == R.id.imgSave){
			// Stickers are deactivated and the panels hidden before capture, so no sticker is
			// drawn in its active state.
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);					
			mLayoutGridViews.setVisibility(View.GONE);
			Bitmap bitmap = getViewBitmap(mLayoutMain);			
			long dateTaken = System.currentTimeMillis();
			// kk formats the hour as 1 to 24, and the title doubles as the file name.
			String title = DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken)
					.toString() + ".jpg";
			final Uri uri;
			try {
				uri = CommonUtils.addImageAsApplication(
						getContentResolver(), title, dateTaken,
						CommonUtils.PHOTOCRACKER_POLAROID_FOLDER, title,
						bitmap, null);
				// The media-scanner broadcast makes the saved image show up in the device's media
				// store.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(uri);
				getApplicationContext().sendBroadcast(mediaScanIntent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// This path is built from the folder and the title; it is reached only once the file
			// is written.
			String filePath = CommonUtils.PHOTOCRACKER_POLAROID_FOLDER + "/" + title;
			showFinishActivity(filePath, 5);
		}
	}

	/**
	 * Copies a view's drawing as it now looks, using the drawing cache. The view's cache flag and
	 * background colour are changed for the capture and restored afterwards. Returns null when no
	 * cache bitmap could be built.
	 */
	public static final Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);
	
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
	
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
	
		// A cache built with a non-transparent background is dropped so the rebuild uses the
		// transparent colour.
		if (color != 0) {
			v.destroyDrawingCache();
		}
	
	
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}
	
		// The cache is copied because destroyDrawingCache below frees the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);
		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
	
		return bitmap;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
			// Rebuilds the frame list after the download screen closes, whatever its result, so
			// new backs appear.
			case 1234:
				
				initFrameData();
	      	  	mFrameAdapter.notifyDataSetChanged();
				
				break;
	      	case 3 :
	      			if(resultCode == Activity.RESULT_OK)
	      			{
	      				// The "path" extra holds the chosen image's Uri as a string.
	      				String path = data.getStringExtra("path");
	      				// The gallery answers with a content:// Uri; the photo is copied to a file,
	      				// because the steps below and the effect screen read it by path.
	      				mFilePath = new File(getCacheDir(), "TMP_pick.jpg").getPath();
	      				try {
	      					InputStream in = getContentResolver().openInputStream(Uri.parse(path));
	      					FileOutputStream out = new FileOutputStream(mFilePath);
	      					byte[] buf = new byte[8192];
	      					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
	      					in.close();
	      					out.close();
	      				} catch (IOException e) {
	      					e.printStackTrace();
	      				}
	      				
	      				Uri photoUri = Uri.parse("file://" + mFilePath);
	      				int maxSize = 1280*720;
	      				// The earlier bitmap is recycled only after the new one is decoded; if
	      				// decoding gives null, mBitmap becomes null.
	      				Bitmap gBitmap = CommonUtils.getBitmap(photoUri, this, maxSize);
	      				if(mBitmap != null)
	      				{
	      					mBitmap.recycle();
	      					mBitmap = null;
	      				}

	      				mBitmap = gBitmap;
	      				
	      				// The new photo is turned by its EXIF rotation; it is not mirrored or cropped.
	      				getIntent().removeExtra("isFront");
	      				modifyImage();
	      				
	      				mImgThumb.setImageBitmap(mBitmap);
	      			}
	      			break;
	      	case 4:
	      		if(resultCode == Activity.RESULT_OK)
      			{
	      			// The effect screen returns a file Uri string; its path becomes the current
	      			// photo file, and its EXIF is read by modifyImage.
	      			String path = data.getStringExtra("data");
      				Uri uri = Uri.parse(path);
      				mFilePath = uri.getPath();
      				
      				Uri photoUri = Uri.parse("file://" + mFilePath);
      				int maxSize = 1280*720;
      				Bitmap gBitmap = CommonUtils.getBitmap(photoUri, this, maxSize);
      				if(mBitmap != null)
      				{
      					mBitmap.recycle();
      					mBitmap = null;
      				}

      				mBitmap = gBitmap;
      				
      				modifyImage();
      					      				
      				mImgThumb.setImageBitmap(mBitmap);
      			}
	      		break;
	      	case 5:
	      		if(resultCode == Activity.RESULT_OK)
      			{
	      			// A new text sticker is sized to the card's pixel layout and added to the
	      			// sticker layer, active and not in edit mode.
	      			TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
	      			
	      			EditStickerTextImageView newTextSticker = new EditStickerTextImageView(this, info.text, 
	      					info.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
	      			mLayoutSticker.addView(newTextSticker);
	      			newTextSticker.setIsResponse(true);
					newTextSticker.setActivated(true);
					newTextSticker.setIsEditing(false);
					newTextSticker.setTextInfo(info);

      			}
	      		break;
	      	case 6:
	      		// Code 6 edits the sticker that openTextFragment sent out, so mCurrentTextSticker
	      		// must still point at it.
	      		if(resultCode == Activity.RESULT_OK)
	      		{
	      			TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
	      			mCurrentTextSticker.setIsResponse(true);
					mCurrentTextSticker.setActivated(true);
					mCurrentTextSticker.setIsEditing(false);
					mCurrentTextSticker.setTextInfo(info);
					mCurrentTextSticker.setText(info.text);
	      		}
	      		break;
	      	default:
	      		// Other codes go to BaseStickerActivity.
	      		super.onActivityResult(requestCode, resultCode, data);
	      		break;
		}
	}
	
	/**
	 * Back closes one thing per press: the first active sticker in child order, then the sticker
	 * grid, then the sticker-set list, then the frame list; only when none is open does it ask to
	 * leave.
	 */
	@Override
	public void onBackPressed(){
		
		for(int i=0;i<mLayoutSticker.getChildCount();i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if(view instanceof EditStickerImageView)
			{
				EditStickerImageView imgView = (EditStickerImageView)view;
				if(imgView.isActive())
				{
					imgView.setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);				
					return;
				}
			}
			else if(view instanceof EditStickerTextImageView)
			{
				EditStickerTextImageView editText = (EditStickerTextImageView)view;
				if(editText.isActive())
				{
					editText.setActive(false);
					return;
				}
			}
		}
		
		if(mLayoutGridViews.getVisibility() == View.VISIBLE){
			mLayoutGridViews.setVisibility(View.GONE);
		}
		else if(mListStickerSet.getVisibility() == View.VISIBLE){
			mListStickerSet.setVisibility(View.GONE);
			findViewById(R.id.imgSticker).setSelected(false);
		}
		else if(mListFrame.getVisibility() == View.VISIBLE){
			mListFrame.setVisibility(View.GONE);
			findViewById(R.id.imgFrame).setSelected(false);
		}
		else
			confirmFinish();
	}
	
	/**
	 * On yes, returns to PortfolioCameraActivity with no transition animation and finishes this
	 * screen; on no the dialog just closes.
	 */
	public void confirmFinish(){
		new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(R.string.confirm)
	    .setMessage(R.string.confirm_again_camera)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {	        	
				Intent intent = new Intent(PortfolioActivity.this, PortfolioCameraActivity.class);
		        startActivity(intent);
		        PortfolioActivity.this.overridePendingTransition(0, 0);
		        finish();
	        }

	    })
	    .setNegativeButton(R.string.no, null)
	    .show();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        // Pending hide messages are dropped so the handler does not touch views after the activity
        // is gone.
        mTabHideHandler.removeMessages(0);
        
        if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
        
    }
	
	/*****************Sticker Text Event**********************/
	EditStickerTextImageView mCurrentTextSticker = null;
	
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView view)
	{
		mCurrentTextSticker = view;
	}
	
	@Override
	public EditStickerTextImageView getCurrentStickerImage()
	{
		return mCurrentTextSticker;
	}
	
	@Override
	public void setCursorPosition(int pos)
	{
		
	}
	
	/**
	 * Sends the current sticker's text settings to the input screen in edit mode ("isdata"); the
	 * answer returns as code 6.
	 */
	@Override
	public void openTextFragment()
	{
		TextStickerInfo info = mCurrentTextSticker.getTextInfo();

		
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data",info );
		startActivityForResult(intent, 6);
	}
	
	@Override
	public RelativeLayout getParentLayout()
	{
		return mLayoutSticker;
	}
	
	/**
	 * Runs five seconds after the last setTimeForHideMenu or list scroll. It always hides an open
	 * frame list, but keeps the sticker-set list while the sticker grid is open and re-arms itself
	 * instead.
	 */
	Handler				mTabHideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(mListFrame.getVisibility() == View.VISIBLE){
				mListFrame.setAnimation(AnimationUtils.loadAnimation(PortfolioActivity.this,
						R.anim.alpha_disappear));
				mListFrame.setVisibility(View.GONE);
				findViewById(R.id.imgFrame).setSelected(false);
			}
			
			if(mLayoutGridViews.getVisibility() == View.VISIBLE)
			{
				mTabHideHandler.removeMessages(0);
            	mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			else
			{
				if(mListStickerSet.getVisibility() == View.VISIBLE){
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(PortfolioActivity.this,
							R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
					findViewById(R.id.imgSticker).setSelected(false);
				}
			}
			
			
		}
	};
	
	/**
	 * Removing any pending message first leaves a single pending hide message, so each call
	 * restarts the five-second countdown rather than adding another.
	 */
	@Override
	public void setTimeForHideMenu()
	{
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
}
