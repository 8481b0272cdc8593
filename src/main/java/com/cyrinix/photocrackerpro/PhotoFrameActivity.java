/*
 * Builds a frame editor: a horizontal frame list, one PhotoFrameCard per slot inside mLayoutMain
 * under the frame art, a pad for the tapped slot, and BaseStickerActivity's sticker tools. Photos
 * belong to slot numbers in mSlotBitmaps rather than to cards, so a new frame refills its slots by
 * number. The pending swap lives in the static WorkSpace.switchSrcNum, which the cards share. It
 * is reset on create, on a frame change, when a swap ends and on destroy. The first frame and the
 * stickers wait for a Handler poll that reads the container's size.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameCard;
import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;
import com.cyrinix.photocrackerpro.portfolio.utils.PortfolioFrameAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;

import it.sephiroth.android.library.widget.HListView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame with photo slots: each slot is a PhotoFrameCard, filled from the gallery through the
 * slot pad, cleared, or swapped with another slot; the photo pans and zooms inside its slot.
 * Stickers go on top. The frame list holds the download entry, the downloaded frames and the
 * built-in ones. Slot rectangles are fractions of the frame's width and height.
 */
public class PhotoFrameActivity extends BaseStickerActivity implements OnClickListener {
	/**
	 * Cards are added to mLayoutMain ahead of the sticker layer, which carries the frame art as
	 * its background.
	 */
	RelativeLayout mLayoutContainer;
	RelativeLayout mLayoutMain;
	LinearLayout mLayoutPopup;
	HorizontalListView mListFrame;
	
	/**
	 * Same order as the card screen: the download entry first, the built-in frames last.
	 */
	List<PhotoFrameInfo> mListFrameData = new ArrayList<PhotoFrameInfo>();
	PortfolioFrameAdapter mFrameAdapter;
	/** the frame shown; it stays when the list is rebuilt */
	PhotoFrameInfo mFrame;
	
	/**
	 * Card i has number i and is child i of mLayoutMain; showFrame rebuilds the list for each
	 * frame.
	 */
	List<PhotoFrameCard> mCards = new ArrayList<PhotoFrameCard>();
	/** the photo of each slot number, null for an empty one; kept across frames */
	List<Bitmap> mSlotBitmaps = new ArrayList<Bitmap>();
	/** the slot the pad was opened for */
	int mSelNumber = -1;
	
	/**
	 * SCREEN_WIDTH and SCREEN_HEIGHT are the container's size. LAYOUT_WIDTH and LAYOUT_HEIGHT are
	 * the fitted frame box that showFrame sets and the sticker grid is given.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	
	/** the type ConfirmActivity is given for a saved frame */
	static final int FINISH_TYPE = 4;
	
	/**
	 * Request codes matched in onActivityResult: a slot's photo from the gallery, and the download
	 * screen.
	 */
	static final int REQUEST_GALLERY = 3;
	static final int REQUEST_UPDATE = 1234;

	/**
	 * Polls every 100 ms until the container has a size, then shows the first built-in frame and
	 * sets the stickers up for that size.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The width is 0 until the first layout pass; the handler re-posts itself until then.
			if(mLayoutContainer.getWidth()>0){
				SCREEN_WIDTH = mLayoutContainer.getWidth();
				SCREEN_HEIGHT = mLayoutContainer.getHeight();
				// With the download entry and one downloaded frame the size is 6, so index 2 is
				// the one-slot frame.
				showFrame(mListFrameData.get(mListFrameData.size() - BUILTIN_COUNT));
				// Runs after showFrame, so LAYOUT_WIDTH and LAYOUT_HEIGHT already hold the frame
				// box when the sticker grid reads them.
				initSticker();
			}else{
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// An empty card draws this, and a swap left pending by another screen would make a card
		// act as its source.
		WorkSpace.mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_plus);
		WorkSpace.switchSrcNum = -1;
		
		setContentView(R.layout.activity_photoframe);
		SMLog.e("DEBUG", String.format("PhotoFrameActivity"));
		
		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain      = (RelativeLayout)findViewById(R.id.layoutMain);
		mLayoutSticker   = (RelativeLayout)findViewById(R.id.layoutSticker);
		mLayoutPopup     = (LinearLayout)findViewById(R.id.layoutPopup);
		mListFrame       = (HorizontalListView)findViewById(R.id.lv_frame);
		
		mLayoutGridViews = (LinearLayout)findViewById(R.id.layoutGridSticker);
		mLayoutAlpha     = (LinearLayout)findViewById(R.id.layout_subbottom);
		mListStickerSet  = (HListView)findViewById(R.id.lv_stickerset);
		mGridStickers    = (GridView)findViewById(R.id.gridView);
		mSeekAlpha       = (SeekBar)findViewById(R.id.seekbarRange);
		
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.imgSave).setOnClickListener(this);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.btnPopupGallery).setOnClickListener(this);
		findViewById(R.id.btnPopupSwitch).setOnClickListener(this);
		findViewById(R.id.btnPopupDelete).setOnClickListener(this);
		
		initFrameData();
		initFrameList();
		// Unlike the card screen, the frame list starts open.
		mListFrame.setVisibility(View.VISIBLE);
		
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/** the number of built-in frames, which end the list */
	static final int BUILTIN_COUNT = 4;
	
	/**
	 * Rebuilds the list: the download entry, the frames saved by ActivityUpdatePhotoFrameBack in
	 * their saved order, then the built-in frames. Slot k of a downloaded frame is (sx[k], sy[k],
	 * ex[k], ey[k]) of the comma-joined lists that screen stores, so the slot count is the length
	 * of the Sx list; a frame whose lists give no numbers (one the server sent without positions)
	 * is left out.
	 */
	private void initFrameData(){
		mListFrameData.clear();
		mListFrameData.add(new PhotoFrameInfo(R.drawable.btn_down_photoframe, 0));
		
		SharedPreferences sp = getSharedPreferences("PhotoCrackerPro", MODE_PRIVATE);
		int count = sp.getInt("Update_Photoframe_Back_Count", 0);
		for(int i = 0; i < count; i++){
			PhotoFrameInfo info = new PhotoFrameInfo(sp.getString("Update_Photoframe_Back_ThumbUrl" + i, ""),
					sp.getString("Update_Photoframe_Back_ImageUrl" + i, ""));
			// An empty stored string splits into one empty element, and parsing it throws, which
			// is how a frame without positions gets skipped. "0.1,0.5" splits into two slots.
			String[] sx = sp.getString("Update_Photoframe_Back_Sx" + i, "").split(",");
			String[] sy = sp.getString("Update_Photoframe_Back_Sy" + i, "").split(",");
			String[] ex = sp.getString("Update_Photoframe_Back_Ex" + i, "").split(",");
			String[] ey = sp.getString("Update_Photoframe_Back_Ey" + i, "").split(",");
			try{
				for(int k = 0; k < sx.length; k++){
					info.addFrame(new RectF(Float.parseFloat(sx[k]), Float.parseFloat(sy[k]),
							Float.parseFloat(ex[k]), Float.parseFloat(ey[k])));
				}
			}catch(NumberFormatException e){
				SMLog.e("PhotoFrame", "no slots in frame " + i);
				// A parse failure anywhere drops the whole frame, including slots already added to
				// info.
				continue;
			}
			mListFrameData.add(info);
		}
		
		// one slot
		PhotoFrameInfo info = new PhotoFrameInfo(R.drawable.s_photoframe_1, R.drawable.photoframe_1);
		info.addFrame(new RectF(0.125f, 0.09375f, 0.875f, 0.90625f));
		mListFrameData.add(info);
		
		// two side by side
		info = new PhotoFrameInfo(R.drawable.s_photoframe_2, R.drawable.photoframe_2);
		// The 0.495 and 0.505 edges leave a gap between the slots: on a 400-pixel-wide frame one
		// ends at 198 and the next starts at 202.
		info.addFrame(new RectF(0.09375f, 0.125f, 0.495f, 0.875f));
		info.addFrame(new RectF(0.505f, 0.125f, 0.90625f, 0.875f));
		mListFrameData.add(info);
		
		// two stacked
		info = new PhotoFrameInfo(R.drawable.s_photoframe_3, R.drawable.photoframe_3);
		info.addFrame(new RectF(0.125f, 0.09375f, 0.875f, 0.495f));
		info.addFrame(new RectF(0.125f, 0.505f, 0.875f, 0.90625f));
		mListFrameData.add(info);
		
		// one on the left, two on the right
		info = new PhotoFrameInfo(R.drawable.s_photoframe_4, R.drawable.photoframe_4);
		info.addFrame(new RectF(0.09375f, 0.125f, 0.495f, 0.875f));
		info.addFrame(new RectF(0.505f, 0.125f, 0.90625f, 0.495f));
		info.addFrame(new RectF(0.505f, 0.505f, 0.90625f, 0.875f));
		mListFrameData.add(info);
	}
	
	private void initFrameList(){
		mFrameAdapter = new PortfolioFrameAdapter(this, mListFrameData);
		mListFrame.setAdapter(mFrameAdapter);
		
		mListFrame.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pad belongs to a slot of the current frame, so it closes whenever a list
				// entry is picked.
				hidePopupMenu();
				// Position 0 opens the download screen; its result rebuilds this list.
				if(position == 0){
					Intent intent = new Intent(PhotoFrameActivity.this, ActivityUpdatePhotoFrameBack.class);
					startActivityForResult(intent, REQUEST_UPDATE);
				}else{
					showFrame(mListFrameData.get(position));
				}
			}
		});
	}
	
	private void initSticker(){
		// A quarter of the display width, e.g. 270 on a 1080-pixel-wide display, handed to
		// initStickerGrid together with the frame box.
		int size = (int) (CommonUtils.getDisplaySize(this).x / 4f);
		
		// Touches on the alpha panel stay there, so they don't reach the parent's listener.
		mLayoutAlpha.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// A touch that no card or sticker takes closes the pad and deactivates the stickers.
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press clears the state. Returning false leaves the touch unconsumed, so
				// the parent's own handling still runs.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					hidePopupMenu();
					resetAllStickerActive();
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
				// fromUser keeps a programmatic setProgress from changing a sticker. Progress 50
				// gives alpha 0.5.
				if(fromUser && currentStickerImageView!=null){
					currentStickerImageView.setMyAlpha((float)(progress) / 100);
				}
			}
		});
		
		initStickerGrid(size, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	
	/**
	 * The art of a frame or card, its size put into size: a built-in one from drawable-nodpi (so
	 * its size is the picture's own), a downloaded one from its file; null if it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	static Drawable loadArt(Activity screen, PhotoFrameInfo info, Point size){
		// Type 0 means a resource id in resid; anything else is read from the file at imgUrl.
		if(info.type == 0){
			Drawable art = screen.getResources().getDrawable(info.resid);
			size.set(art.getIntrinsicWidth(), art.getIntrinsicHeight());
			return art;
		}
		// Fills size with the decoded bitmap's size, limited like the photos to 1280 * 720.
		Bitmap fBitmap = CommonUtils.getBitmapWithSize(Uri.parse("file://" + info.imgUrl), screen, 1280 * 720, size);
		if(fBitmap == null){
			SMLog.e("PhotoFrame", "cannot read " + info.imgUrl);
			return null;
		}
		return new BitmapDrawable(screen.getResources(), fBitmap);
	}
	
	/** Sizes layout to the largest box of the art's aspect ratio within width x height; that box. */
	static Point fitLayout(View layout, Point art, int width, int height){
		Point box = new Point();
		// Callers reject a zero art size first, so rate is finite. Art 600 x 800 (0.75) into 1080
		// x 1500 (0.72): 0.75 is larger, so the box is 1080 x 1440.
		float rate = (float)art.x/art.y;
		if(rate > (float)width/height){
			// Art wider than the space fills the width; otherwise the height is filled, as below.
			box.set(width, (int)(width/rate));
		}else{
			box.set((int)(height*rate), height);
		}
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.width = box.x;
		params.height = box.y;
		layout.setLayoutParams(params);
		return box;
	}
	
	/**
	 * Fits the frame into the container by its art's aspect ratio, shows the art over the slots and
	 * puts one card in each slot, with the photo that slot number held (or empty). Any pending swap
	 * is dropped.
	 */
	private void showFrame(PhotoFrameInfo info){
		Point size = new Point();
		Drawable art = loadArt(this, info, size);
		// Unreadable art keeps the current frame, its cards and mFrame.
		if(art == null || size.x <= 0 || size.y <= 0)
			return;
		mFrame = info;
		// The source slot of a pending swap may not exist in the new frame.
		WorkSpace.switchSrcNum = -1;
		
		Point box = fitLayout(mLayoutMain, size, SCREEN_WIDTH, SCREEN_HEIGHT);
		LAYOUT_WIDTH = box.x;
		LAYOUT_HEIGHT = box.y;
		
		// The sticker layer is drawn over the cards, so its art background frames the photos.
		mLayoutSticker.setBackground(art);
		
		// Old cards are removed, but their photos stay in mSlotBitmaps for the new frame's
		// matching slot numbers.
		for(PhotoFrameCard card : mCards){
			mLayoutMain.removeView(card);
		}
		mCards.clear();
		
		for(int i = 0; i < info.imgRects.size(); i++){
			RectF r = info.imgRects.get(i);
			PhotoFrameCard card = new PhotoFrameCard(this);
			// The number links the card to its index in mSlotBitmaps and is what the pad and swap
			// calls pass back.
			card.setNumber(i);
			// edges rounded one by one, so a card fills its hole in the art to the last pixel
			int left = Math.round(r.left*LAYOUT_WIDTH);
			int top = Math.round(r.top*LAYOUT_HEIGHT);
			RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
					Math.round(r.right*LAYOUT_WIDTH) - left, Math.round(r.bottom*LAYOUT_HEIGHT) - top);
			cardParams.leftMargin = left;
			cardParams.topMargin = top;
			// in front of the sticker layer, which is the last child, so the art covers the card edges
			mLayoutMain.addView(card, i, cardParams);
			mCards.add(card);
			// Called only after the card is added and listed, because setCardImage reads
			// mCards.get(i) and the card's layout params.
			setCardImage(i);
		}
	}
	
	/** grows the photo list so that it has slot number */
	private void ensureSlot(int number){
		// With size 1 and number 2, two nulls are added, making the size 3.
		while(mSlotBitmaps.size() <= number){
			mSlotBitmaps.add(null);
		}
	}
	
	/** shows slot number's photo (or the empty look) in its card, fitted to the slot */
	private void setCardImage(int number){
		ensureSlot(number);
		// A photo kept for a slot the current frame lacks, e.g. slot 2 in a two-slot frame, stays
		// stored but has no card.
		if(number >= mCards.size())
			return;
		PhotoFrameCard card = mCards.get(number);
		card.setImageBitmap(mSlotBitmaps.get(number));
		ViewGroup.LayoutParams params = card.getLayoutParams();
		// Uses the layout params rather than getWidth, since a card that was just added has not
		// been laid out yet.
		card.fixCurrentSize(params.width, params.height);
		card.invalidate();
	}
	
	private void invalidateCards(){
		// Redraws every card after the shared swap state changes.
		for(PhotoFrameCard card : mCards){
			card.invalidate();
		}
	}
	
	/*****************Slot pad and swap (called by PhotoFrameCard)**********************/
	
	public boolean isShowPopupMenu(){
		return mLayoutPopup.getVisibility() == View.VISIBLE;
	}
	
	/** Returns whether the pad was open. */
	public boolean hidePopupMenu(){
		boolean rs = isShowPopupMenu();
		mLayoutPopup.setVisibility(View.GONE);
		return rs;
	}
	
	/**
	 * Opens the pad for card number at point (in the card): an empty slot can only be filled, a
	 * full one also swapped or cleared. The pad is kept inside the screen.
	 */
	public void showPopuMenu(int number, boolean isEmpty, Point point){
		// Ignores numbers that don't belong to a current card.
		if(number < 0 || number >= mCards.size())
			return;
		mSelNumber = number;
		findViewById(R.id.btnPopupSwitch).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		findViewById(R.id.btnPopupDelete).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		
		View parent = findViewById(R.id.parent);
		int[] parentPos = new int[2];
		int[] cardPos = new int[2];
		parent.getLocationInWindow(parentPos);
		// The card's position in the window, minus the parent's, turns the tap point from card
		// coordinates into parent coordinates.
		mCards.get(number).getLocationInWindow(cardPos);
		
		// Measured with no limit to learn the pad's size before it is shown, for the clamping
		// below.
		mLayoutPopup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = cardPos[0] - parentPos[0] + point.x;
		int y = cardPos[1] - parentPos[1] + point.y;
		// Card at x 100 plus point 50 gives 150. A 300-wide pad in a 720-wide parent can go up to
		// 420. A pad wider than the parent goes to 0.
		x = Math.max(0, Math.min(x, parent.getWidth() - mLayoutPopup.getMeasuredWidth()));
		y = Math.max(0, Math.min(y, parent.getHeight() - mLayoutPopup.getMeasuredHeight()));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLayoutPopup.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		mLayoutPopup.setLayoutParams(params);
		mLayoutPopup.setVisibility(View.VISIBLE);
	}
	
	/** Swaps the photos of the two slots and ends the swap. */
	public void switchImage(int srcNum, int dstNum){
		// Reset first, so the cards redraw without the swap mark.
		WorkSpace.switchSrcNum = -1;
		// The list must reach the larger number before either get.
		ensureSlot(Math.max(srcNum, dstNum));
		Bitmap src = mSlotBitmaps.get(srcNum);
		mSlotBitmaps.set(srcNum, mSlotBitmaps.get(dstNum));
		// Photo A in slot 0 and empty slot 2 become an empty slot 0 and A in slot 2.
		mSlotBitmaps.set(dstNum, src);
		setCardImage(srcNum);
		setCardImage(dstNum);
		invalidateCards();
	}
	
	public void switchCancel(){
		WorkSpace.switchSrcNum = -1;
		invalidateCards();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnPopupGallery){
			hidePopupMenu();
			Intent intent = new Intent(this, GalleryAllActivity.class);
			intent.putExtra("isone", true);
			intent.putExtra("nextmethod", 0);
			// The chosen photo comes back in onActivityResult under REQUEST_GALLERY and goes to
			// mSelNumber.
			startActivityForResult(intent, REQUEST_GALLERY);
		}else if(v.getId() == R.id.btnPopupSwitch){
			hidePopupMenu();
			// The next card tapped becomes the target (PhotoFrameCard calls switchImage).
			WorkSpace.switchSrcNum = mSelNumber;
			invalidateCards();
			Toast.makeText(this, R.string.photoframe_select_swap, Toast.LENGTH_SHORT).show();
		}else if(v.getId() == R.id.btnPopupDelete){
			hidePopupMenu();
			ensureSlot(mSelNumber);
			// set returns the previous photo. It is recycled only after the card has been given
			// null, so the card never draws a recycled bitmap.
			Bitmap old = mSlotBitmaps.set(mSelNumber, null);
			setCardImage(mSelNumber);
			if(old != null)
				old.recycle();
		}else if(v.getId() == R.id.btn_frame){
			hidePopupMenu();
			resetAllStickerActive();
			mLayoutGridViews.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			// Toggling the frame list first closes the sticker panels, so the two never show
			// together.
			mListFrame.setVisibility(mListFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}else if(v.getId() == R.id.btn_sticker){
			hidePopupMenu();
			resetAllStickerActive();
			mListFrame.setVisibility(View.GONE);
			// A second tap on the sticker button closes the set list and the grid.
			if(mListStickerSet.getVisibility() == View.VISIBLE){
				mListStickerSet.setVisibility(View.INVISIBLE);
				mLayoutGridViews.setVisibility(View.GONE);
			}else{
				mListStickerSet.setVisibility(View.VISIBLE);
			}
		}else if(v.getId() == R.id.imgBack){
			confirmFinish(this);
		}else if(v.getId() == R.id.imgSave){
			saveFrame();
		}
	}
	
	/**
	 * Draws the frame as it shows (photos, art, stickers; no pad, swap mark or sticker handles) and
	 * saves it.
	 */
	private void saveFrame(){
		hidePopupMenu();
		switchCancel();
		resetAllStickerActive();
		mLayoutGridViews.setVisibility(View.GONE);
		save(this, mLayoutMain, FINISH_TYPE);
	}
	
	/**
	 * Draws layout as it shows on white, writes it as a JPEG into CommonUtils.FOLDERNAME with its
	 * MediaStore row and goes on to ConfirmActivity with finishType. If it can't be written, it
	 * says so and the screen stays.
	 */
	static void save(BaseActivity screen, View layout, int finishType){
		// The layout must already be laid out; the bitmap matches its current size.
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White fills whatever the layout leaves transparent.
		canvas.drawColor(Color.WHITE);
		layout.draw(canvas);
		
		long dateTaken = System.currentTimeMillis();
		// The title and the file name come from the moment of saving, down to the second.
		String title = DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString() + ".jpg";
		try {
			CommonUtils.addImageAsApplication(screen.getContentResolver(), title, dateTaken,
					CommonUtils.FOLDERNAME, title, bitmap, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The bitmap is recycled on failure as well as on success.
			bitmap.recycle();
			Toast.makeText(screen, R.string.save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		bitmap.recycle();
		// ConfirmActivity gets the folder and file name together with the screen's finish type.
		screen.showFinishActivity(CommonUtils.FOLDERNAME + "/" + title, finishType);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_UPDATE:
			// rebuilt whatever the result, so what that screen saved shows up
			initFrameData();
			mFrameAdapter.notifyDataSetChanged();
			break;
		case REQUEST_GALLERY:
			// mSelNumber is at least 0 only after the pad was opened for a slot.
			if(resultCode == Activity.RESULT_OK && data != null && mSelNumber >= 0){
				// GalleryAllActivity answers with a content:// URI
				Bitmap bitmap = CommonUtils.getBitmap(Uri.parse(data.getStringExtra("path")), this, 1280 * 720);
				// An unreadable photo leaves the slot as it was.
				if(bitmap == null)
					break;
				ensureSlot(mSelNumber);
				Bitmap old = mSlotBitmaps.set(mSelNumber, bitmap);
				setCardImage(mSelNumber);
				// The old photo is recycled after the card shows the new one.
				if(old != null)
					old.recycle();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back first closes the pad, a pending swap, the sticker grid and the lists, in that order.
		if(hidePopupMenu())
			return;
		if(WorkSpace.switchSrcNum >= 0){
			switchCancel();
		}else if(mLayoutGridViews.getVisibility() == View.VISIBLE){
			mLayoutGridViews.setVisibility(View.GONE);
		}else if(mListStickerSet.getVisibility() == View.VISIBLE){
			mListStickerSet.setVisibility(View.INVISIBLE);
		}else if(mListFrame.getVisibility() == View.VISIBLE){
			mListFrame.setVisibility(View.GONE);
		}else{
			// Reached only when nothing else is open.
			confirmFinish(this);
		}
	}
	
	/** Asks before leaving screen (a frame or a card) for the start screen. */
	static void confirmFinish(final Activity screen){
		new AlertDialog.Builder(screen)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.confirm)
		.setMessage(R.string.photoframe_confirm_exit)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(screen, MainActivity.class);
				intent.putExtra("isfirst", false);
				screen.startActivity(intent);
				// Leaves without a transition animation.
				screen.overridePendingTransition(0, 0);
				screen.finish();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mHandler.removeMessages(0);
		// mTabHideHandler comes from BaseStickerActivity; both pending messages are dropped so
		// nothing runs after destroy.
		mTabHideHandler.removeMessages(0);
		// The static is reset so the next screen that uses it doesn't inherit a swap.
		WorkSpace.switchSrcNum = -1;
		// Each stored photo is recycled here because the cards that show them go with this screen.
		for(int i = 0; i < mSlotBitmaps.size(); i++){
			if(mSlotBitmaps.get(i) != null)
				mSlotBitmaps.get(i).recycle();
		}
		mSlotBitmaps.clear();
	}
}
