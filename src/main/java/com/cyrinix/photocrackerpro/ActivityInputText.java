/*
 * Lets the user compose a text sticker and hands it back to the calling activity. onCreate reads
 * an optional TextStickerInfo from the intent and wires the controls. It then calls
 * initDisplaySize, which fills the font list and installs a layout listener; that listener
 * measures the soft keyboard and builds the preview view, sampleView, sized to the space above it.
 * Typing in the hidden TempEditText, moving the seek bars, tapping the toggle buttons, picking
 * from the font list and picking from the background grid each write straight into sampleView.
 * setPadTab switches between the keyboard and four option panels. OK returns
 * sampleView.getTextInfo() under the "data" extra with RESULT_OK; cancel and back just finish.
 */
package com.cyrinix.photocrackerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;
import com.cyrinix.photocrackerpro.edit.utils.TempEditText;
import com.cyrinix.photocrackerpro.edit.utils.TextBackAdapter;
import com.cyrinix.photocrackerpro.edit.utils.TextFontAdapter;
import com.cyrinix.photocrackerpro.edit.utils.TextFontInfo;
import com.cyrinix.photocrackerpro.edit.utils.TextStickerInfo;
import com.cyrinix.photocrackerpro.utills.SMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers BaseInputTextInterface calls. Only setCursorPosition, the current-sticker getter and
 * setter, and getParentLayout do any work here; the other interface methods have empty bodies.
 */
public class ActivityInputText extends Activity implements OnClickListener, BaseInputTextInterface{
	/**
	 * Written and read only through setCurrentStickerImage and getCurrentStickerImage.
	 */
	public EditStickerTextImageView currentStickerImageView;
	/**
	 * Filled only when the "isdata" extra is true; the layout listener copies it into the preview
	 * and controls once the preview exists.
	 */
	TextStickerInfo mTextInfo;
	boolean mIsdata;
	/**
	 * The live preview. It stays null until the first qualifying layout pass, which is why the
	 * text and seek-bar listeners check for null. It can be replaced later, and every listener
	 * reads this field afresh, so they always act on the current preview.
	 */
	EditStickerTextImageView sampleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inputtext);
		SMLog.e("DEBUG", String.format("ActivityInputText"));
		
		mIsdata = getIntent().getBooleanExtra("isdata", false);
		if(mIsdata)
		    mTextInfo = (TextStickerInfo)getIntent().getSerializableExtra("data");
		
		
		mLayoutSticker = (RelativeLayout)findViewById(R.id.layoutSticker);
		mLayoutKeypad = (RelativeLayout)findViewById(R.id.layout_txt_pad);
		mLayoutTabContent = (RelativeLayout)findViewById(R.id.layoutTabContent);
		findViewById(R.id.imgTextOk).setOnClickListener(this);	
		findViewById(R.id.imgTextCancel).setOnClickListener(this);	
		findViewById(R.id.imgTextPadTab1).setOnClickListener(this);	
		findViewById(R.id.imgTextPadTab2).setOnClickListener(this);	
		findViewById(R.id.imgTextPadTab3).setOnClickListener(this);	
		findViewById(R.id.imgTextPadTab4).setOnClickListener(this);	
		findViewById(R.id.imgTextPadTab5).setOnClickListener(this);	
		mSeekTextColor = (SeekBar) findViewById(R.id.seekBarFontColor);
		mSeekTextBorderColor = (SeekBar) findViewById(R.id.seekBarBorderColor);
		mSeekTextShadowColor = (SeekBar) findViewById(R.id.seekBarShadowColor);
		mSeekTextSpaceWidth = (SeekBar) findViewById(R.id.seekbarTextSpace);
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
		// The edit text is only an input source: its alpha drops to 0 once the preview exists, and
		// taps on the preview reach setPadTab(1) instead.
		mEditText.setClickable(false);
		mEditText.setTouchDelegate(null);
		mListFonts = (ListView)findViewById(R.id.listFonts);
		mGridBackColors = (GridView)findViewById(R.id.gridBackColor);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The Done key on the keyboard switches to the font panel (tab 2) rather than just closing
		// the keyboard.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {				    
				    setPadTab(2);
					return true;
				}
				return false;
			}
		});
		
		// The keyCode is not checked here, so whatever key TempEditText forwards closes the
		// activity through onBackPressed.
		mEditText.setOnKeyPreImeListener(new TempEditText.EditTextKeyDelegate() {
			@Override
			public void onKeyPreImeListener(int keyCode, KeyEvent event) {
				onBackPressed();
			}
		});
		// Order matters: initDisplaySize fills mListFontData, and showNewText then marks entry 0
		// as selected, which would throw on an empty list.
		initDisplaySize();		
		showStickerMain();
	}
	
	
	/**
	 * Computes the size of background-grid cells, records the screen width, registers the
	 * keyboard-measuring layout listener, and builds both adapters and the font list.
	 */
	private void initDisplaySize()
	{
		PointF pt = CommonUtils.getDisplaySize(this);
		// Worked example: a 1080 px wide screen at density 3 gives a 45 px margin, so each cell is
		// (1080 - 225) / 3 = 285 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		GRIDITEM_SIZE = (int)((pt.x - margin*5)/3);
		SCREEN_WIDTH = (int) pt.x;
		// onGlobalLayout runs on every layout pass. Real work happens only while KEYBOARD_HEIGHT
		// is still 0, so after a keyboard has been measured, the preview is never rebuilt here.
		mLayoutKeypad.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			boolean isShow = false;
			@Override
			public void onGlobalLayout() {
				// measure the keyboard once, then build the preview view
				if(KEYBOARD_HEIGHT == 0)
				{
				    Rect r = new Rect();
					findViewById(R.id.parent).getWindowVisibleDisplayFrame(r);
					// The keyboard height is the parent height minus the visible frame. Anything
					// below a quarter of the screen height is treated as "no keyboard yet": the
					// preview is then built once with the tab panel where the keyboard goes (with
					// no soft keyboard that stays so), and built again when the keyboard shows.
					int keypadHeight = findViewById(R.id.parent).getHeight() - (r.bottom - r.top);
					// Example: a parent 1920 px high with a visible frame of 1200 px gives 720 px;
					// that is at least 1920 / 4 = 480, so it counts as a keyboard.
					boolean noKeyboard = keypadHeight < getResources().getDisplayMetrics().heightPixels/4;
					if(noKeyboard && sampleView != null) {
						return;
					}
					// Once this is non-zero, the outer guard stops every later pass, so the
					// preview keeps the size from the first keyboard measured.
					if(!noKeyboard) KEYBOARD_HEIGHT = keypadHeight;
					// With a keyboard, the preview height is the visible frame height, for example
					// 1200 px; without one, the tab panel's height is taken off as well.
					SCREEN_HEIGHT = r.bottom - r.top - (noKeyboard ? mLayoutTabContent.getHeight() : 0);
					if(!noKeyboard) relayoutControls();
					mEditText.setAlpha(0.0f);
					((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeView(sampleView);
					sampleView = new EditStickerTextImageView(ActivityInputText.this, "", 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).addView(sampleView);
					sampleView.setIsResponse(false);
					sampleView.setActivated(false);
					sampleView.setIsEditing(true);					
					// initController runs before the saved state is applied, so its defaults
					// (centre alignment, full alpha, middle shadow) are overwritten by the prefill
					// below instead of the other way round.
					initController();
					sampleView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setPadTab(1);
						}
					});
					sampleView.setText("");
					sampleView.setTextColor(Color.BLACK);
					if(mIsdata)
					{
					    sampleView.setTextInfo(mTextInfo);
					    mEditText.setText(mTextInfo.text);
						// Marks only the entry whose list position equals fontIndex. This matches
						// the position that the font list click passes to setFont.
						for(int i=0;i<mListFontData.size();i++)
	                        if(mTextInfo.fontIndex == i)
	                            mListFontData.get(i).isSelect = true;
	                        else
	                            mListFontData.get(i).isSelect = false;
						mAdapterFont.notifyDataSetChanged();
						// Inverse of the shadow-size mapping in initController. With max 100 and
						// shadowSize 0.5, progress is (-0.5 + 1) * 100 / 2 = 25; the listener
						// turns that back into (25 / 100 * 2 - 1) * -1 = 0.5. setProgress fires
						// the listener, so the value is also pushed into the preview.
						mSeekTextShadowSize.setProgress((int)((mTextInfo.shadowSize * -1 + 1)*mSeekTextShadowSize.getMax()/2));
						mImgTextBold.setSelected(mTextInfo.isBold);
                        mImgTextBorder.setSelected(mTextInfo.isBorder);
                        mImgTextItalic.setSelected(mTextInfo.isItalic);
                        mImgTextAlignLeft.setSelected(false);
                        mImgTextAlignCenter.setSelected(false);
                        mImgTextAlignRight.setSelected(false);
                        // Alignment codes are -1 for left, 0 for centre and 1 for right, the same
                        // codes onClick passes to setAlign.
                        if(mTextInfo.align == -1)
                        {                            
                            mImgTextAlignLeft.setSelected(true);
                        }
                        else if(mTextInfo.align == 0)
                        {
                            mImgTextAlignCenter.setSelected(true);
                        }
                        else if(mTextInfo.align == 1)
                        {
                            mImgTextAlignRight.setSelected(true);
                        }
                        // Alpha values are in the range 0..1, scaled onto the bar's 0..max range.
                        mSeekTextAlpha.setProgress((int)(mTextInfo.alpha * mSeekTextAlpha.getMax()));
                        mSeekTextBackAlpha.setProgress((int)(mTextInfo.backAlpha * mSeekTextBackAlpha.getMax()));
					}
				}
			}
		});
		
		// The tapped grid position is passed directly to setTextBackground as the background
		// index.
		TextBackAdapter adapterBackColor = new TextBackAdapter(this, GRIDITEM_SIZE);
		mGridBackColors.setAdapter(adapterBackColor);
		mGridBackColors.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sampleView.setTextBackground(position);
			}
		});
		
		mAdapterFont = new TextFontAdapter(this, mListFontData);
		mListFonts.setAdapter(mAdapterFont);
		// Keeps exactly one font selected. The list position doubles as the font index stored in
		// the sticker.
		mListFonts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for(int i=0;i<mListFontData.size();i++)
					mListFontData.get(i).isSelect = false;
				mListFontData.get(position).isSelect = true;
				TextFontInfo fontInfo = mListFontData.get(position);
				mAdapterFont.notifyDataSetChanged();
				sampleView.setFont(position, fontInfo.type, fontInfo.path);
			}

		});

		// Entry 0 is the built-in "Default" font of type 0 with an empty path. showNewText and the
		// prefill rely on this entry being at position 0.
		TextFontInfo info = new TextFontInfo();
		info.name = "Default";
		info.path = "";
		info.type = 0;
		info.isSelect = true;
		mListFontData.add(info);
		List<String> fontpackNames = CommonUtils.getFontNamesFromPack(this);
		// Starts at 1, so the first name returned by the font pack is not listed. Pack fonts get
		// type 2 and their name as path.
		for(int i=1;i<fontpackNames.size();i++){
			TextFontInfo subInfo = new TextFontInfo();
			subInfo.name = "";
			subInfo.path = fontpackNames.get(i);
			subInfo.isSelect = false;
			subInfo.type = 2;			
			mListFontData.add(subInfo);
		}
		// Fonts from WorkSpace.fontNames also skip element 0 and get type 1. Example: 4 pack names
		// and 6 built-in names give 1 + 3 + 5 = 9 entries, with built-in fonts starting at
		// position 4.
		for(int i=1;i<WorkSpace.fontNames.length;i++){
			TextFontInfo subInfo = new TextFontInfo();
			subInfo.name = "";
			subInfo.path = WorkSpace.fontNames[i];
			subInfo.isSelect = false;
			subInfo.type = 1;
			mListFontData.add(subInfo);
		}
		
		mAdapterFont.notifyDataSetChanged();
	}
	
	/**
	 * Attaches the text watcher and all seek-bar listeners to the controls, sets their ranges and
	 * defaults, and resets the toggle buttons. It is called again each time a new preview is
	 * built.
	 */
	private void initController()
	{
		mEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(sampleView != null){
					// Every edit copies the whole text and the caret position into the preview.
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
		// A max of length - 1 lets progress index selColors directly; for example, 20 colours give
		// progress 0..19.
		mSeekTextColor.setMax(WorkSpace.selColors.length -1);
		mSeekTextColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				if(sampleView != null){					
					sampleView.setTextColor(WorkSpace.selColors[progress]);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mSeekTextShadowColor.setMax(WorkSpace.selColors.length -1);
		mSeekTextShadowColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                    int progress, boolean fromUser) {
                if(sampleView != null){                 
                    sampleView.setShadowColor(WorkSpace.selColors[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The middle position maps to a shadow size of 0.
        mSeekTextShadowSize.setProgress(mSeekTextShadowSize.getMax()/2);
		mSeekTextShadowSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                    int progress, boolean fromUser) {
                if(sampleView != null){                 
                    // Maps progress 0..max onto 1..-1: progress 0 gives (0 * 2 - 1) * -1 = 1, and
                    // max gives -1.
                    sampleView.setShadowSize(((float)progress/mSeekTextShadowSize.getMax()*2 - 1)*-1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Text alpha starts at max, which is 1.0 (opaque).
        mSeekTextAlpha.setProgress(mSeekTextAlpha.getMax());
        mSeekTextAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                    int progress, boolean fromUser) {
                if(sampleView != null){                 
                    // The float cast avoids integer division, which would give 0 for every
                    // position below max.
                    sampleView.setTextAlpha((float)progress/mSeekTextAlpha.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekTextBackAlpha.setProgress(mSeekTextBackAlpha.getMax());
        mSeekTextBackAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                    int progress, boolean fromUser) {
                if(sampleView != null){                 
                    sampleView.setBackAlpha((float)progress/mSeekTextBackAlpha.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });		
		mSeekTextBorderColor.setMax(WorkSpace.selColors.length -1);
		mSeekTextBorderColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				if(sampleView != null){
					sampleView.setBorderColor(WorkSpace.selColors[progress]);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// All toggle and alignment buttons go through onClick. Their defaults are everything off
		// and centre alignment, which is align 0.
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
		mImgTextAlignCenter.setSelected(true);
		mImgTextAlignRight.setSelected(false);
	}

	/**
	 * Sizes the tab panel to the measured keyboard height, so switching between the keyboard and a
	 * panel keeps the preview area the same size.
	 */
	private void relayoutControls(){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLayoutTabContent.getLayoutParams();
		lp.height = KEYBOARD_HEIGHT;
		mLayoutTabContent.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams)mEditText.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mEditText.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgTextCancel) {
			onBackPressed();
		}
		else if(v.getId() == R.id.imgTextOk) {//submit
			// The keyboard is hidden before finishing. The caller receives the preview's current
			// TextStickerInfo under the "data" key, the same key used for input.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			
        	TextStickerInfo sticker = sampleView.getTextInfo();
        	Intent intent = new Intent();
            intent.putExtra("data", sticker);
            setResult(RESULT_OK, intent);
            finish();
		}
		else if(v.getId() == R.id.imgTextPadTab1){	//keyboard
			setPadTab(1);
		}
		else if(v.getId() == R.id.imgTextPadTab2){	//font list
			setPadTab(2);
		}
		else if(v.getId() == R.id.imgTextPadTab3){
			setPadTab(3);
		}
		else if(v.getId() == R.id.imgTextPadTab4){
			setPadTab(4);
		}
		else if(v.getId() == R.id.imgTextPadTab5){
			setPadTab(5);
		}
		else if(v.getId() == R.id.imgFontBorder){
			// The button's selected state is the on/off value: each tap flips it and pushes the
			// new value to the preview.
			if(v.isSelected()){
				v.setSelected(false);
				sampleView.setBorderAvailable(false);
			}
			else{
				v.setSelected(true);
				sampleView.setBorderAvailable(true);
			}
		}
		else if(v.getId() == R.id.imgFontBold) {
			if(v.isSelected()){
				v.setSelected(false);
				sampleView.setBold(false);
			}
			else{
				v.setSelected(true);
				sampleView.setBold(true);
			}	
		}
		else if(v.getId() == R.id.imgFontItalic) {
			if(v.isSelected()){
				v.setSelected(false);
				sampleView.setItalic(false);
			}
			else{
				v.setSelected(true);
				sampleView.setItalic(true);
			}
		}
		else if(v.getId() == R.id.imgAlignLeft)	{
			// Alignment is exclusive: one button is selected and the other two are cleared.
			sampleView.setAlign(-1);
			mImgTextAlignLeft.setSelected(true);
			mImgTextAlignCenter.setSelected(false);
			mImgTextAlignRight.setSelected(false);
		}
		else if(v.getId() == R.id.imgAlignCenter){
			sampleView.setAlign(0);
			mImgTextAlignLeft.setSelected(false);
			mImgTextAlignCenter.setSelected(true);
			mImgTextAlignRight.setSelected(false);
		}
		else if(v.getId() == R.id.imgAlignRight){
			sampleView.setAlign(1);
			mImgTextAlignLeft.setSelected(false);
			mImgTextAlignCenter.setSelected(false);
			mImgTextAlignRight.setSelected(true);
		}
		else if(v.getId() == R.id.imgFontUpdate){
			// Opens a store page through the market: URI scheme. Any exception, for example no app
			// handling that scheme, is swallowed and nothing happens.
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.photocracker.fontpack"));
				startActivity(intent);
			}
			catch(Exception err){;}
		}
	}
	
	/**
	 * Deselects all five tab buttons and hides all five panels, then shows only the requested one.
	 * Index 1 shows the soft keyboard; any other index hides it.
	 */
	private void setPadTab(int nTabIndex){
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
		if(nTabIndex == 1) { //keyboard
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		}
		else {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		// The font list and background grid are made invisible unless their own tab is chosen. The
		// handler shows them 200 ms later.
		if(nTabIndex != 2) mListFonts.setVisibility(View.INVISIBLE);
		if(nTabIndex != 5) mGridBackColors.setVisibility(View.INVISIBLE);
		if(nTabIndex == 1){
			findViewById(R.id.imgTextPadTab1).setSelected(true);
			findViewById(R.id.layoutTab1).setVisibility(View.VISIBLE);
		}
		else if(nTabIndex == 2){
			findViewById(R.id.imgTextPadTab2).setSelected(true);
			findViewById(R.id.layoutTab2).setVisibility(View.VISIBLE);
		}
		else if(nTabIndex == 3){
			findViewById(R.id.imgTextPadTab3).setSelected(true);
			findViewById(R.id.layoutTab3).setVisibility(View.VISIBLE);
		}
		else if(nTabIndex == 4){
			findViewById(R.id.imgTextPadTab4).setSelected(true);
			findViewById(R.id.layoutTab4).setVisibility(View.VISIBLE);
		}
		else if(nTabIndex == 5){
			findViewById(R.id.imgTextPadTab5).setSelected(true);
			findViewById(R.id.layoutTab5).setVisibility(View.VISIBLE);
		}
		// The delayed show is sent only when the tab actually changes. Tapping tab 2 twice sends
		// no second message, and the list stays visible because it was not hidden.
		if(prevPos != nTabIndex){
			if(nTabIndex == 2) {//font list				
			    mShowHandler.sendEmptyMessageDelayed(1, 200);
			}
			else if(nTabIndex == 5){
				if(mGridBackColors.getVisibility() != View.VISIBLE)
				    mShowHandler.sendEmptyMessageDelayed(2, 200);
			}
		}
		prevPos = nTabIndex;
	}
	/**
	 * Cell size of the background grid in pixels.
	 */
	int GRIDITEM_SIZE;
	int SCREEN_WIDTH;
	/**
	 * Preview height in pixels; it is set only by the layout listener.
	 */
	int SCREEN_HEIGHT;
	TempEditText mEditText;
	ListView mListFonts;
	GridView mGridBackColors;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutKeypad;
	RelativeLayout mLayoutTabContent;
	TextFontAdapter mAdapterFont;
	SeekBar mSeekTextColor, mSeekTextBorderColor, mSeekTextSpaceWidth,
	mSeekTextShadowColor, mSeekTextShadowSize, mSeekTextAlpha, 
	mSeekTextBackAlpha;
	ImageView mImgTextBorder, mImgTextBold, mImgTextItalic, mImgTextAlignLeft, mImgTextAlignCenter, mImgTextAlignRight;
	List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();
	/**
	 * 0 means no keyboard has been measured yet. This value gates both the listener's work and the
	 * preview rebuild in showNewText.
	 */
	int KEYBOARD_HEIGHT = 0;
	/**
	 * Last tab shown; 0 means none has been shown yet.
	 */
	int prevPos = 0;
	/**
	 * Created on the main thread during construction, so messages run there. What 1 shows the font
	 * list, what 2 shows the background grid, and what 3 refreshes the font adapter when one still
	 * exists.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
				mListFonts.setVisibility(View.VISIBLE);
			else if(msg.what == 2)
				mGridBackColors.setVisibility(View.VISIBLE);
			else if(msg.what == 3){
				if(mAdapterFont != null)
					mAdapterFont.notifyDataSetChanged();
			}
		}		
	};
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// After this the adapter is null, which the handler's refresh message checks for.
		mAdapterFont = null;
	}
	
	/**
	 * Starts a new, empty text. When called from onCreate, KEYBOARD_HEIGHT is still 0, so the
	 * rebuild block is skipped and the layout listener builds the preview instead.
	 */
	private void showNewText() {
		setPadTab(1);
		findViewById(R.id.layout_txt_pad).setVisibility(View.VISIBLE);
		mEditText.setText("");
		mEditText.requestFocus();
		// Asks for the keyboard again 500 ms later through the edit text's message queue, in
		// addition to the request made by setPadTab(1).
		mEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
		
		// Rebuilds the preview only after a keyboard has been measured. The child at index 0 is
		// kept, and any child at index 1 (the earlier preview) is removed.
		if (KEYBOARD_HEIGHT > 0) {			
			if(((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).getChildCount() > 1)
				((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).removeViewAt(1);
			sampleView = new EditStickerTextImageView(ActivityInputText.this, "", 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			((RelativeLayout)findViewById(R.id.relativeLayoutMainText)).addView(sampleView);
			sampleView.setIsResponse(false);
			sampleView.setActivated(false);
			sampleView.setIsEditing(true);
			sampleView.setTextColor(Color.BLACK);
			initController();
			sampleView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setPadTab(1);
					}
				});
		}
		// Resets the font selection to the Default entry, which requires the list to be filled
		// already.
		for(int i=0;i<mListFontData.size();i++)
			mListFontData.get(i).isSelect = false;
		mListFontData.get(0).isSelect = true;
	}

	/************************************
	 * Show Sticker Main
	 **********************************/
	private void showStickerMain() {
		showNewText();
	}

	/*************************************
	 * Add sticker overlay
	 **********************************/
	private void addSticker() {

		if (sampleView != null) {
			((RelativeLayout) findViewById(R.id.relativeLayoutMainText)).removeView(sampleView);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(sampleView.getWidth(), sampleView.getHeight());
			sampleView.setIsResponse(true);
			sampleView.setActivated(true);
			sampleView.setIsEditing(false);
			mLayoutSticker.addView(sampleView, param);
			sampleView = null;
		}
	}

	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		finish();
	}


	/**
	 * The layout returned by getParentLayout.
	 */
	public RelativeLayout mLayoutSticker;

	@Override
	public void showAlphaSeek(float x) {
		
	}

	@Override
	public void setCursorPosition(int position) {
		// The position must lie within 0..text length, or EditText.setSelection throws.
		mEditText.setSelection(position);
	}

	@Override
	public void hideAlphabar() {
		
	}

	@Override
	public void openTextFragment() {
		
	}

	@Override
	public void setCurrentStickerImage(EditStickerTextImageView currentStickerImageView) {
		this.currentStickerImageView = currentStickerImageView;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return this.currentStickerImageView;
	}

	@Override
	public void resetAllStickerActive() {
		
	}

	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}
}
