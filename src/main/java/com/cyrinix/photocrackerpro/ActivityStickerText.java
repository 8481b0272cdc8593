/*
 * Lets the user lay text stickers over an image and returns the combined picture. onCreate loads
 * the image named by the "path" extra into imgView and sizes mLayoutMain to the passed layout
 * size. New text, or openTextFragment for an existing sticker, builds a preview (sampleView) and
 * opens a five-tab text pad whose edit box, seek bars, font list and background grid all write
 * into that preview. Text OK either moves the preview into mLayoutSticker as a new sticker or
 * copies its settings onto currentStickerImageView, with isNew choosing which. Image OK snapshots
 * mLayoutMain into CommonUtils.imgBitmap and finishes with RESULT_OK.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;
import com.cyrinix.photocrackerpro.edit.utils.TempEditText;
import com.cyrinix.photocrackerpro.edit.utils.TempEditText.EditTextKeyDelegate;
import com.cyrinix.photocrackerpro.edit.utils.TextBackAdapter;
import com.cyrinix.photocrackerpro.edit.utils.TextFontAdapter;
import com.cyrinix.photocrackerpro.edit.utils.TextFontInfo;
import com.cyrinix.photocrackerpro.edit.utils.TextStickerInfo;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The BaseInputTextInterface overrides near the end expose the sticker layer, the current sticker,
 * the cursor position and openTextFragment to the sticker views, which do not reach the activity's
 * fields directly.
 */
public class ActivityStickerText extends Activity implements OnClickListener, BaseInputTextInterface {
	
	/**
	 * Layer of placed stickers; the resetAllSticker* loops walk its children, btnColorInit empties
	 * it and getParentLayout hands it out.
	 */
	public RelativeLayout mLayoutSticker;
	/**
	 * Sized to layoutWidth x layoutHeight and centred, so the snapshot taken on imgOk has exactly
	 * that size.
	 */
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutKeypad;
	/**
	 * Panel of the text pad tabs; relayoutControls gives it the measured keyboard height.
	 */
	RelativeLayout mLayoutTabContent;
	/**
	 * Input box for sticker text; each change is mirrored into sampleView, and once the keyboard
	 * is measured the box is made fully transparent.
	 */
	TempEditText mEditText;
	ImageView mImgTextBold, mImgTextItalic;
	ImageView mImgTextAlignLeft, mImgTextAlignCenter, mImgTextAlignRight;
	ImageView mImgTextBorder;
	ListView mListFonts;
	GridView mGridBackColors;
	/**
	 * Colour bars are given a max of WorkSpace.selColors.length - 1, so progress is a direct index
	 * into that array.
	 */
	SeekBar mSeekTextColor;
	SeekBar mSeekTextBorderColor;
	SeekBar mSeekTextSpaceWidth;
	SeekBar mSeekTextAlpha, mSeekTextBackAlpha;
	/**
	 * Set to null in onDestroy, which is why handler message 3 checks it first.
	 */
	TextFontAdapter mAdapterFont;
	
	SeekBar mSeekTextShadowColor;
	SeekBar mSeekTextShadowSize;
	
	private String path;
	/**
	 * Sticker being edited when isNew is false; it is set through setCurrentStickerImage and is
	 * null after btnColorInit.
	 */
	public EditStickerTextImageView currentStickerImageView;	
	
	/**
	 * Read from intent extras with WRAP_CONTENT as the default; used as the image load size, the
	 * size of mLayoutMain and the size of each new sticker.
	 */
	private int layoutWidth;
	private int layoutHeight;
	
	/**
	 * Bitmap from the async load; it is recycled and cleared on imgOk.
	 */
	private Bitmap bitImage;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	/**
	 * Font rows in order: "Default" (type 0), then font pack entries (type 2), then
	 * WorkSpace.fontNames entries (type 1); a row's position is the font index passed to setFont
	 * and stored as fontIndex.
	 */
	List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();
	int GRIDITEM_SIZE, SCREEN_WIDTH, SCREEN_HEIGHT;
	/**
	 * Stays 0 until the layout listener sees a keyboard; a non-zero value stops that listener from
	 * rebuilding the preview again.
	 */
	int KEYBOARD_HEIGHT = 0;
	/**
	 * True sends text OK to addSticker; false sends it to changeSticker and restores
	 * currentStickerImageView.
	 */
	boolean isNew = true;
	
	/**
	 * Preview being edited inside relativeLayoutMainText; it is null once addSticker has moved it
	 * into the sticker layer.
	 */
	EditStickerTextImageView sampleView;
	/**
	 * Last tab shown, so the delayed reveal of the font list or colour grid is posted only when
	 * the tab actually changes.
	 */
	int prevPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window gets a 32-bit format and dithering; requestWindowFeature has to come before
		// setContentView or the framework throws.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stickertext);
		SMLog.e("DEBUG", String.format("ActivityStickerText"));
		// Returned unchanged in the result intent on imgOk.
		path = getIntent().getStringExtra("path");
		layoutWidth = getIntent().getIntExtra("layoutWidth", LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", LayoutParams.WRAP_CONTENT);
		
		ImageSize targetSize = new ImageSize(layoutWidth, layoutHeight);

		// No memory or disk caching, so each load decodes a fresh ARGB_8888 bitmap that this
		// activity owns and later recycles.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		imageLoader = ImageLoader.getInstance();

		// Loads asynchronously; when it completes, the loaded bitmap replaces whatever imgView
		// shows, and a null result only logs and clears the view.
		imageLoader.loadImage("file://" + path, targetSize, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						bitImage = loadedImage;

						if (bitImage == null) {
							Log.e("frame", "null");
						}
						ImageView img = (ImageView) findViewById(R.id.imgView);
						img.setImageBitmap(bitImage);
					}
				});

		ImageView imageView = (ImageView) findViewById(R.id.imgView);
		// Shown at once so the view is not empty while the load above runs.
		imageView.setImageBitmap(CommonUtils.imgBitmap);
		
		mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
		// The extras fix the stage size; CENTER_IN_PARENT keeps it centred in the screen.
		LayoutParams param = new LayoutParams(layoutWidth, layoutHeight);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayoutMain.setLayoutParams(param);
		mLayoutSticker = (RelativeLayout)findViewById(R.id.layoutSticker);
		mLayoutKeypad = (RelativeLayout)findViewById(R.id.layout_txt_pad);
		mLayoutTabContent = (RelativeLayout)findViewById(R.id.layoutTabContent);
		
		findViewById(R.id.imgOk).setOnClickListener(this);
		findViewById(R.id.imgCancel).setOnClickListener(this);
		findViewById(R.id.imgTextOk).setOnClickListener(this);
		findViewById(R.id.imgTextCancel).setOnClickListener(this);
		findViewById(R.id.btnColorInit).setOnClickListener(this);
		findViewById(R.id.btnNewText).setOnClickListener(this);
		
		findViewById(R.id.imgTextPadTab1).setOnClickListener(this);
		findViewById(R.id.imgTextPadTab2).setOnClickListener(this);
		findViewById(R.id.imgTextPadTab3).setOnClickListener(this);
		findViewById(R.id.imgTextPadTab4).setOnClickListener(this);
		findViewById(R.id.imgTextPadTab5).setOnClickListener(this);
		
		mSeekTextColor = (SeekBar)findViewById(R.id.seekBarFontColor);
		mSeekTextBorderColor = (SeekBar)findViewById(R.id.seekBarBorderColor);
		mSeekTextShadowColor = (SeekBar)findViewById(R.id.seekBarShadowColor);
		mSeekTextSpaceWidth = (SeekBar)findViewById(R.id.seekbarTextSpace);
		mSeekTextAlpha = (SeekBar)findViewById(R.id.seekbarTextAlpha); 
		mSeekTextShadowSize = (SeekBar)findViewById(R.id.seekBarShadowSize);
		mSeekTextBackAlpha = (SeekBar)findViewById(R.id.seekbarBackAlpha);
		
		mImgTextBorder = (ImageView)findViewById(R.id.imgFontBorder);
		mImgTextBold = (ImageView)findViewById(R.id.imgFontBold);
		mImgTextItalic = (ImageView)findViewById(R.id.imgFontItalic);
		mImgTextAlignLeft = (ImageView)findViewById(R.id.imgAlignLeft);
		mImgTextAlignCenter = (ImageView)findViewById(R.id.imgAlignCenter);
		mImgTextAlignRight = (ImageView)findViewById(R.id.imgAlignRight);
		
		findViewById(R.id.imgFontUpdate).setOnClickListener(this);
		
		mEditText = (TempEditText)findViewById(R.id.edittextText);
		// The box is not meant to be tapped; tapping the preview reopens tab 1 instead.
		mEditText.setClickable(false);
		mEditText.setTouchDelegate(null);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done moves to the font tab, and leaving tab 1 hides the keyboard; returning true
				// consumes the action, and other actions fall through with false.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setPadTab(2);
				} else
					return false;
				return true;
			}
		});
		
		// Any key that TempEditText reports before the IME handles it is treated as back, so the
		// pad closes instead of only the keyboard.
		mEditText.setOnKeyPreImeListener(new EditTextKeyDelegate() {
			@Override
			public void onKeyPreImeListener(int keyCode, KeyEvent event) {
				onBackPressed();
			}
		});
		
		mListFonts = (ListView)findViewById(R.id.listFonts);
		mGridBackColors = (GridView)findViewById(R.id.gridBackColor);
		
		// Must run after the views above are found, because it wires listeners onto them and fills
		// the font list.
		initDisplaySize();
		showStickerMain();
	}
	
	private void initDisplaySize() {
		PointF size = CommonUtils.getDisplaySize(this);
		// 15dp converted to pixels for the grid cell size below.
		int itemMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
						.getDisplayMetrics());
		// Three columns with five margins' worth of space: for a 1080px screen at density 3 the
		// margin is 45, so (1080 - 225) / 3 = 285.
		GRIDITEM_SIZE = (int) ((size.x - itemMargin * 5) / 3);
		
		SCREEN_WIDTH = (int)size.x;
		
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch down anywhere on the root clears every sticker's active state; returning
				// false lets the touch continue to other handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					resetAllStickerActive();
				return false;
			}

		});
		
		mLayoutKeypad.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Runs on each layout pass until a keyboard has been measured once.
				if (KEYBOARD_HEIGHT == 0) {
					Rect r = new Rect();
			        //r will be populated with the coordinates of your view that area still visible.
					findViewById(R.id.parent).getWindowVisibleDisplayFrame(r);
			 
			        // The keyboard height is the root height minus the visible frame height: a
			        // 1920px root with a 1100px frame gives 820. With heightPixels 1920 the
			        // threshold is 480, so 820 counts as a keyboard, while smaller gaps such as
			        // system bars are ignored.
			        int heightDiff = findViewById(R.id.parent).getHeight() - (r.bottom - r.top);
			        if (heightDiff < getResources().getDisplayMetrics().heightPixels / 4) return;
					KEYBOARD_HEIGHT = heightDiff;
					// Visible height above the keyboard; it sizes the preview.
					SCREEN_HEIGHT = r.bottom - r.top;

					relayoutControls();
					
					mEditText.setAlpha(0.0f);
					
					// The preview is built again here, sized to the space the keyboard leaves, in
					// place of the one showNewText built before the keyboard was measured.
					((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeView(sampleView);
					sampleView = new EditStickerTextImageView(ActivityStickerText.this, "", 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					RelativeLayout layout = ((RelativeLayout)findViewById(R.id.relativeLayoutMainText));
					layout.addView(sampleView);
					sampleView.setIsResponse(false);
					sampleView.setActivated(false);
					sampleView.setIsEditing(true);
					sampleView.setText("");
					// Rebinds the text watcher and seek bars to the new preview and resets the
					// style toggles.
					initController();
					sampleView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setPadTab(1);
						}
					});
				}
			}
		});
		
		TextBackAdapter adapterBack = new TextBackAdapter(this, GRIDITEM_SIZE);
		mGridBackColors.setAdapter(adapterBack);
		mGridBackColors.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// The grid position is passed straight through as the background choice.
				sampleView.setTextBackground(pos);
			}
		});
		
		mAdapterFont = new TextFontAdapter(this, mListFontData);
		mListFonts.setAdapter(mAdapterFont);
		mListFonts.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Keeps a single selected row before refreshing the list.
				for (int i = 0; i < mListFontData.size(); i ++)
					mListFontData.get(i).isSelect = false;
				mListFontData.get(pos).isSelect = true;
				TextFontInfo info = mListFontData.get(pos);
				mAdapterFont.notifyDataSetChanged();
				// Passes the row index along with type and path; the index is what
				// setCurrentStickerData later compares to fontIndex.
				sampleView.setFont(pos, info.type, info.path);
			}
		});
		// Row 0 is the default font with an empty path and is selected at start.
		TextFontInfo info;
		info = new TextFontInfo();
		info.name = "Default";
		info.path = "";
		info.isSelect = true;
		info.type = 0;
		mListFontData.add(info);
		
		List<String> listNames = CommonUtils.getFontNamesFromPack(this);
		// Index 0 of the pack name list is skipped; each remaining entry becomes a type 2 row.
		for (int i = 1; i < listNames.size(); i ++) {
			info = new TextFontInfo();
			info.name = "";
			info.path = listNames.get(i);
			info.isSelect = false;
			info.type = 2;
			mListFontData.add(info);
		}
		
		// Index 0 of WorkSpace.fontNames is skipped too; the rest become type 1 rows after the
		// pack rows.
		for (int i = 1; i < WorkSpace.fontNames.length; i ++) {
			info = new TextFontInfo();
			info.name = "";
			info.path = WorkSpace.fontNames[i];
			info.isSelect = false;
			info.type = 1;
			mListFontData.add(info);
		}
		mAdapterFont.notifyDataSetChanged();
	}
	
	private void initController() {
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (sampleView != null) {
					// Text and cursor are copied together so the preview can draw the caret where
					// the box has it.
					sampleView.setText(String.valueOf(s.toString()));
					sampleView.setCursorPos(mEditText.getSelectionEnd());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mSeekTextColor.setMax(WorkSpace.selColors.length - 1);
		mSeekTextColor.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// sampleView is null between addSticker and the next showNewText, so every
				// callback checks it first.
				if (sampleView != null) {
					sampleView.setTextColor(WorkSpace.selColors[progress]);
				}
			}
		});
		
		mSeekTextShadowColor.setMax(WorkSpace.selColors.length -1);
		mSeekTextShadowColor.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sampleView != null)
					sampleView.setShadowColor(WorkSpace.selColors[progress]);
			}
		});
		
		// Starts at the midpoint, which maps to a shadow size of 0.
		mSeekTextShadowSize.setProgress(mSeekTextShadowSize.getMax()/2);
		mSeekTextShadowSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sampleView != null)
					sampleView.setShadowSize((float)((( (float)progress / (float) mSeekTextShadowSize.getMax()) * 2.0f) - 1.0f) * -1.0f);
			}
		});
		
		// Starts fully opaque; progress / max gives an alpha from 0 to 1.
		mSeekTextAlpha.setProgress(mSeekTextAlpha.getMax());
		mSeekTextAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sampleView != null)
					sampleView.setTextAlpha((float)progress/(float)mSeekTextAlpha.getMax());
			}
		});
		
		// Background alpha is mapped the same way, starting at 1.
		mSeekTextBackAlpha.setProgress(mSeekTextBackAlpha.getMax());
		mSeekTextBackAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sampleView != null)
					sampleView.setBackAlpha((float)progress/(float)mSeekTextBackAlpha.getMax());
			}
		});
		
		mSeekTextBorderColor.setMax(WorkSpace.selColors.length - 1);
		mSeekTextBorderColor.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sampleView != null)
					sampleView.setBorderColor(WorkSpace.selColors[progress]);
			}
		});
		
		mImgTextBorder.setOnClickListener(this);
		mImgTextBold.setOnClickListener(this);
		mImgTextItalic.setOnClickListener(this);
		mImgTextAlignLeft.setOnClickListener(this);
		mImgTextAlignCenter.setOnClickListener(this);
		mImgTextAlignRight.setOnClickListener(this);
		
		mImgTextBorder.setSelected(false);
		mImgTextBold.setSelected(false);
		mImgTextItalic.setSelected(false);
		mImgTextAlignLeft.setSelected(false);
		// Alignment starts at centre (0), matching the default given in setCurrentStickerData's
		// -1/0/1 scheme.
		mImgTextAlignCenter.setSelected(true);
		mImgTextAlignRight.setSelected(false);
	}
	
	private void relayoutControls() {
		LayoutParams params = (LayoutParams)mLayoutTabContent.getLayoutParams();
		// The tab panel takes the keyboard's height, so switching away from tab 1 puts the panel
		// where the keyboard was.
		params.height = KEYBOARD_HEIGHT;
		mLayoutTabContent.setLayoutParams(params);
		
		params = (LayoutParams)mEditText.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mEditText.setLayoutParams(params);
	}
	
	@Override
	public void resetAllStickerActive() {
		for (int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			// Only sticker views are touched; any other child of the layer is left alone.
			if (view instanceof EditStickerTextImageView) {
				EditStickerTextImageView sticker = ((EditStickerTextImageView) view);
				sticker.setActive(false);
			}
		}
	}
	
	@Override
	public void openTextFragment() {
		// Order matters: showNewText builds a blank preview, setCurrentStickerData fills it from
		// the current sticker, and isNew = false makes text OK write back through changeSticker.
		// currentStickerImageView must be set beforehand.
		resetAllStickerActive();
		showNewText();
		setCurrentStickerData();
		setPadTab(1);
		isNew = false;
		// The original stays hidden while its copy is edited; cancel, back or OK make it visible
		// again.
		currentStickerImageView.setVisibility(View.INVISIBLE);
	}
	private void setCurrentStickerData() {
		// Copies the sticker's settings into the preview, the box and the controls, so editing
		// starts from the current look.
		TextStickerInfo info = currentStickerImageView.getTextInfo();
		sampleView.setTextInfo(info);
		sampleView.setText(info.text);
		mEditText.setText(info.text);
		
		for (int i = 0; i < mListFontData.size(); i ++) {
			if (info.fontIndex == i)
				mListFontData.get(i).isSelect = true;
			else
				mListFontData.get(i).isSelect = false;
		}
		mAdapterFont.notifyDataSetChanged();
		// Inverse of the shadow mapping, (1 - s) * M / 2: with M = 100, s = 0 gives 50 and s = -1
		// gives 100.
		mSeekTextShadowSize.setProgress((int)(((-1 * info.shadowSize) + 1.0f) * (float) mSeekTextShadowSize.getMax() / 2.0f));
		mImgTextBold.setSelected(info.isBold);
		mImgTextBorder.setSelected(info.isBorder);
		mImgTextItalic.setSelected(info.isItalic);
		mImgTextAlignLeft.setSelected(false);
		mImgTextAlignCenter.setSelected(false);
		mImgTextAlignRight.setSelected(false);
		// Alignment is -1 for left, 0 for centre and 1 for right; any other value leaves all three
		// buttons unselected.
		if (info.align == -1)
			mImgTextAlignLeft.setSelected(true);
		else if (info.align == 0)
			mImgTextAlignCenter.setSelected(true);
		else if (info.align == 1)
			mImgTextAlignRight.setSelected(true);
		// Alpha values from 0 to 1 are scaled back to bar progress and truncated to an int.
		mSeekTextAlpha.setProgress((int)((float)mSeekTextAlpha.getMax() * info.alpha));
		mSeekTextBackAlpha.setProgress((int)((float)mSeekTextBackAlpha.getMax() * info.backAlpha));
	}

	public static Bitmap flip(Bitmap toFlip) {
        // Null is returned as is.
        if (toFlip == null)
        	return toFlip;
		try {
			final android.graphics.Matrix matrix = new android.graphics.Matrix();
			// Scaling x by -1 mirrors the image left to right, and createBitmap applies that
			// matrix to the whole source.
			matrix.setScale(-1, 1);
			final Bitmap dst = Bitmap.createBitmap(toFlip, 0, 0, toFlip.getWidth(), toFlip.getHeight(), matrix, true);
			// The source is recycled only when a new bitmap was returned; if the allocation runs
			// out of memory, the untouched source is returned instead.
			if (toFlip != dst) toFlip.recycle();
			return dst;      
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
			return toFlip;
		}
	}
	
	public static final Bitmap getViewBitmap(View view) {
		   // set view to clean state
		   view.clearFocus();
		   view.setPressed(false);
		   // get current state of cache drawing
		   final boolean willNotCache = view.willNotCacheDrawing();
		   // Drawing cache is forced on, with a transparent background, for the capture and then
		   // set back afterwards.
		   view.setWillNotCacheDrawing(false);
		   // save current background
		   int color = view.getDrawingCacheBackgroundColor();
		   view.setDrawingCacheBackgroundColor(0);
		   // A cache built with a different background colour is dropped so the rebuild uses the
		   // transparent one.
		   if (color != 0) {
		       view.destroyDrawingCache();
		   }
		   // create bitmap from view cache
		   view.buildDrawingCache();
		   Bitmap cacheBitmap = view.getDrawingCache();
		   if (cacheBitmap == null) {
			   Log.e("Get Edit bitmap", "failed getViewBitmap(" + view + ")", new RuntimeException());
			   // Returns null when the view cannot produce a cache, for example when it has no
			   // size.
			   return null;
		   }
		   // copy the cached bitmap before the cache is destroyed
		   Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);
		   // Restore the view
		   view.destroyDrawingCache();
		   view.setWillNotCacheDrawing(willNotCache);
		   view.setDrawingCacheBackgroundColor(color);
		   return bitmap;
	}
	
	@Override
	public void onClick(View view) {
		 if (view.getId() == R.id.imgOk) {
			// Every sticker is made inactive before the stage is captured into
			// CommonUtils.imgBitmap.
			resetAllStickerActive();
			CommonUtils.imgBitmap = getViewBitmap(mLayoutMain);
			// The catch also covers bitImage still being null when the load has not finished.
			try {
				((ImageView) findViewById(R.id.imgView)).setImageBitmap(null);
				bitImage.recycle();
				bitImage = null;
			} catch (Exception e) {
				
			}
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		} else if (view.getId() == R.id.imgCancel) {
        	finish();
        } else if (view.getId() == R.id.btnColorInit) {

			// Removes every placed sticker and clears the edit target.
			currentStickerImageView = null;
			mLayoutSticker.removeAllViews();
		} else if (view.getId() == R.id.btnNewText) {
			isNew = true;
			showNewText();
			setPadTab(1);
		} else if (view.getId() == R.id.imgTextCancel) {
			// Discards the preview; when an existing sticker was being edited, its hidden original
			// is shown again.
			showStickerMain();
			if (!isNew)
				currentStickerImageView.setVisibility(View.VISIBLE);
		} else if (view.getId() == R.id.imgTextOk) {
			// The pad is closed first, then the preview is added as a new sticker or copied onto
			// the edited one.
			showStickerMain();
			if (isNew)
				addSticker();
			else {
				changeSticker();
				currentStickerImageView.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.imgTextPadTab1)
			setPadTab(1);
		else if (view.getId() == R.id.imgTextPadTab2)
			setPadTab(2);
		else if (view.getId() == R.id.imgTextPadTab3)
			setPadTab(3);
		else if (view.getId() == R.id.imgTextPadTab4)
			setPadTab(4);
		else if (view.getId() == R.id.imgTextPadTab5)
			setPadTab(5);
		
		else if (view.getId() == R.id.imgFontBorder) {
			// Each toggle flips its own selected state and sends the new state to the preview.
			if (view.isSelected()) {
				view.setSelected(false);
				sampleView.setBorderAvailable(false);
			} else {
				view.setSelected(true);
				sampleView.setBorderAvailable(true);
			}
		} else if (view.getId() == R.id.imgFontBold) {
			if (view.isSelected()) {
				view.setSelected(false);
				sampleView.setBold(false);
			} else {
				view.setSelected(true);
				sampleView.setBold(true);
			}
		} else if (view.getId() == R.id.imgFontItalic) {
			if (view.isSelected()) {
				view .setSelected(false);
				sampleView.setItalic(false);
			} else {
				view .setSelected(true);
				sampleView.setItalic(true);
			}
		} else if (view.getId() == R.id.imgAlignLeft) {
			// Alignment buttons act as a radio group; only the chosen one stays selected.
			sampleView.setAlign(-1);
			mImgTextAlignLeft.setSelected(true);
			mImgTextAlignCenter.setSelected(false);
			mImgTextAlignRight.setSelected(false);
		} else if (view.getId() == R.id.imgAlignCenter) {
			sampleView.setAlign(0);
			mImgTextAlignLeft.setSelected(false);
			mImgTextAlignCenter.setSelected(true);
			mImgTextAlignRight.setSelected(false);
		} else if (view.getId() == R.id.imgAlignRight) {
			sampleView.setAlign(1);
			mImgTextAlignLeft.setSelected(false);
			mImgTextAlignCenter.setSelected(false);
			mImgTextAlignRight.setSelected(true);
		} else if (view.getId() == R.id.imgFontUpdate) {
			// Opens a store listing through ACTION_VIEW; the error thrown when no app can handle
			// the intent is swallowed.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.photocracker.fontpack"));
				startActivity(intent);
			} catch (Exception e) {
				
			}
		}
	}
	
	
	/**
	 * Hides every tab, then shows the chosen one. Tab 1 raises the keyboard with the SHOW_FORCED
	 * flag (2), and any other tab hides it.
	 */
	private void setPadTab(int pos) {
		findViewById(R.id.imgTextPadTab1).setSelected(false);
		findViewById(R.id.imgTextPadTab2).setSelected(false);
		findViewById(R.id.imgTextPadTab3).setSelected(false);
		findViewById(R.id.imgTextPadTab4).setSelected(false);
		findViewById(R.id.imgTextPadTab5).setSelected(false);
		findViewById(R.id.layoutTab1).setVisibility(View.GONE);
		findViewById(R.id.layoutTab2).setVisibility(View.GONE);
		findViewById(R.id.layoutTab3).setVisibility(View.GONE);
		findViewById(R.id.layoutTab4).setVisibility(View.GONE);
		findViewById(R.id.layoutTab5).setVisibility(View.GONE);
		if (pos == 1)
		{
			mEditText.requestFocus();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 2);
		} else {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		
		// The font list and colour grid are hidden unless their own tab is chosen.
		if (pos != 2)
			mListFonts.setVisibility(View.INVISIBLE);
		if (pos != 5)
			mGridBackColors.setVisibility(View.INVISIBLE);
		if (pos == 1)
		{
			findViewById(R.id.imgTextPadTab1).setSelected(true);
			findViewById(R.id.layoutTab1).setVisibility(View.VISIBLE);
		}
		else if (pos == 2)
		{
			findViewById(R.id.imgTextPadTab2).setSelected(true);
			findViewById(R.id.layoutTab2).setVisibility(View.VISIBLE);
		}
		else if (pos == 3)
		{
			findViewById(R.id.imgTextPadTab3).setSelected(true);
			findViewById(R.id.layoutTab3).setVisibility(View.VISIBLE);
		}
		else if (pos == 4)
		{
			findViewById(R.id.imgTextPadTab4).setSelected(true);
			findViewById(R.id.layoutTab4).setVisibility(View.VISIBLE);
		}
		else if (pos == 5)
		{
			findViewById(R.id.imgTextPadTab5).setSelected(true);
			findViewById(R.id.layoutTab5).setVisibility(View.VISIBLE);
		}
		// Going from tab 1 to tab 2 posts message 1, and the font list appears 200 ms later;
		// choosing tab 2 again while on it posts nothing and leaves the list as it was.
		if (prevPos != pos) {
			if (pos == 2) {
				mShowHandler.sendEmptyMessageDelayed(1, 200);
			} else if (pos == 5)
				mShowHandler.sendEmptyMessageDelayed(2, 200);
		}
		prevPos = pos;
	}
	
	/**
	 * Message 1 shows the font list, 2 shows the colour grid, and 3 refreshes the font adapter if
	 * it still exists.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mListFonts.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				mGridBackColors.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				if (mAdapterFont != null)
					mAdapterFont.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the adapter lets a delayed message 3 arriving after destroy do nothing.
		mAdapterFont = null;
	}
	
	/**
	 * Switches to text editing with an empty fresh preview and all placed stickers made
	 * unresponsive. Until a soft keyboard has been measured (with none, it never is) the tab panel
	 * stands where the keyboard goes; the layout listener rebuilds the preview once one shows.
	 */
	private void showNewText() {
		findViewById(R.id.btnColorInit).setVisibility(View.GONE);
		findViewById(R.id.btnNewText).setVisibility(View.GONE);
		findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_txt_pad).setVisibility(View.VISIBLE);
		mEditText.setText("");
		mEditText.requestFocus();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 2);
		resetAllStickerDisable();
		// Before any keyboard is measured, the preview height is the root height minus the panel's
		// layout height, for example 1920 - 600 = 1320.
		if (KEYBOARD_HEIGHT == 0)
			SCREEN_HEIGHT = findViewById(R.id.parent).getHeight() - mLayoutTabContent.getLayoutParams().height;
		// No preview is built while that height is not positive, such as before the root has been
		// laid out.
		if (SCREEN_HEIGHT > 0) {
			// Child 0 is kept; a leftover preview at index 1 is removed before the new one is
			// added.
			if (((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).getChildCount() > 1)
				((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeViewAt(1);
			sampleView = new EditStickerTextImageView(this, "", 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).addView(sampleView);
			sampleView.setIsResponse(false);
			sampleView.setActivated(false);
			sampleView.setIsEditing(true);
			sampleView.setText("");
			initController();
			sampleView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setPadTab(1);
				}
			});
		}
		
		// Font selection goes back to Default for the new text.
		for (int i = 0; i < mListFontData.size(); i ++)
			mListFontData.get(i).isSelect = false;
		mListFontData.get(0).isSelect = true;
	}
	private void showStickerMain() {
		// Puts back the main buttons, closes the pad and keyboard, and lets stickers respond to
		// touches again.
		findViewById(R.id.btnColorInit).setVisibility(View.VISIBLE);
		findViewById(R.id.btnNewText).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_txt_pad).setVisibility(View.GONE);
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		resetAllStickerEnable();
	}
	
	public void resetAllStickerDisable() {
		for (int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView) {
				EditStickerTextImageView sticker = ((EditStickerTextImageView) view);
				// Stickers stop responding while the pad is open, so only the preview is edited.
				sticker.setIsResponse(false);
				sticker.setActive(false);
			}
		}
	}
	public void resetAllStickerEnable() {
		for (int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View view = mLayoutSticker.getChildAt(i);
			if (view instanceof EditStickerTextImageView) {
				EditStickerTextImageView sticker = ((EditStickerTextImageView) view);
				// Stickers respond to touches again but all start inactive.
				sticker.setIsResponse(true);
				sticker.setActive(false);
			}
		}
	}
	private void addSticker() {
		if (sampleView != null) {
			((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeView(sampleView);
			// Every new sticker gets the full stage size as its layout, not the size of its text.
			LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
			sampleView.setIsResponse(true);
			sampleView.setActivated(true);
			sampleView.setIsEditing(false);
			mLayoutSticker.addView(sampleView, params);
			// The preview's own text is applied again once it sits in the sticker layer.
			sampleView.setText(sampleView.getText());
			// Cleared so the controls stop writing to the placed sticker and the next showNewText
			// builds a fresh preview.
			sampleView = null;
		}
	}
	
	private void changeSticker() {
		((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeView(sampleView);
		// Settings and text are copied onto the edited sticker; the preview itself is thrown away.
		currentStickerImageView.setTextInfo(sampleView.getTextInfo());
		currentStickerImageView.setText(sampleView.getTextInfo().text);
		currentStickerImageView.setIsResponse(true);
		currentStickerImageView.setActivated(true);
		currentStickerImageView.setIsEditing(false);
	}
	@Override
	public void onBackPressed() {
		// The visibility of btnColorInit serves as the mode flag: when it is hidden the text pad
		// is open, and back closes the pad instead of the screen.
		if (findViewById(R.id.btnColorInit).getVisibility() != View.VISIBLE)
		{
			showStickerMain();
			if (!isNew)
				currentStickerImageView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
	@Override
	public void setCursorPosition(int pos) {
		// Moves the edit box cursor to the position a sticker reports.
		mEditText.setSelection(pos);
	}
	
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView sticker) {
		// Sets the sticker that openTextFragment, changeSticker and the cancel paths act on.
		currentStickerImageView = sticker;
	}
	
	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return currentStickerImageView;
	}
	@Override
	public void showAlphaSeek(float alpha) {
		
	}
	
	@Override
	public RelativeLayout getParentLayout() {
		// Returns the layer that holds the placed stickers.
		return mLayoutSticker;
	}

	@Override
	public void hideAlphabar() {
		
	}
}
