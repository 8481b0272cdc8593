/*
 * Provides a draggable overlay for a RelativeLayout that shows either an image sticker loaded from
 * assets or a text caption drawn over an optional background image. The image constructor sizes
 * the view to the bitmap's aspect ratio and starts it at half scale. The text constructor sizes it
 * from the measured text through setText and adds a double-tap that hands the view to the host to
 * open the text editor. On each touch-down, onTouchEvent classifies the press as the delete
 * corner, the control corner or the body, and later move and up events go to moveTo or
 * scaleAndRotateTo, which change the view's translation, scale and rotation. The context must
 * implement BaseInputTextInterface, and style setters store a field and invalidate so onDraw
 * repaints from the shared fields.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.BaseInputTextInterface;
import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;

import java.io.IOException;

/**
 * Drawing uses a margin band on every side: content is inset by margin, the delete button sits in
 * the top-left corner and the control button in the bottom-right corner, both inside the view's
 * own bounds.
 */
@SuppressLint("DrawAllocation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public
class EditStickerTextImageView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Values for stickerType; the context-only constructor leaves it at STICKER_NONE, so onDraw
     * draws neither an image nor text for such a view.
     */
    public final static int STICKER_NONE = -1;
    public final static int STICKER_IMAGE = 0;
    public final static int STICKER_TEXT = 1;
    int horzSpace;
    String text;
    /**
     * The field initializers below are computed from these defaults, giving controlSize 10, margin
     * 5 and space 2 (100*50/480, 100*25/480 and 100*10/480 in integer math) until a sizing
     * constructor recomputes them.
     */
    int screenWidth = 100, screenHeight = 100; // display width and height.
    boolean _isActive = true;                   // if this is true, draw current sticker area.
    boolean _isResponse = true;             // if this is false, no action when touching this
    boolean _isEditing = false;             // if this is true, editing status is started(only text)
    float alpha = 1.0f;                         // overall alpha(only text)
    /**
     * Capped at 100 pixels; for example, a 1080-wide display gives 1080*50/480 = 112, which is
     * capped to 100, while a 720-wide display gives 75.
     */
    int controlSize = Math.min(100, screenWidth * 50 / 480); // control & delete button size
    private int fontIndex = 0;
    private int fontType = 0;
    private String fontName = "";
    GestureDetector mDetector = null;
    private float mFirstX = 0;              // sticker location
    private float mFirstY = 0;
    private float mPrevMoveX = 0;
    private float mPrevMoveY = 0;
    /**
     * For example, a 1080-wide display gives 1080*25/480 = 56 after integer truncation.
     */
    int margin = screenWidth * 25 / 480;    // space between image and background
    int space = screenWidth * 10 / 480; // space between vertical text.
    /**
     * Mirrors the view's scaleX/scaleY; control sizes and stroke widths are divided by it so they
     * keep a steady on-screen size, and moveTo multiplies by it to turn local touch deltas into
     * parent deltas.
     */
    private float mscale = 1;
    // for text view
    float shadowAlpha = 1.0f;
    int shadowColor = 0xffffffff;
    float shadowSize = 0;
    /**
     * Holds one of the STICKER_ constants and selects which branch of onDraw renders content.
     */
    public int stickerType = -1;            // sticker image type. 0: sticker, 1: text
    float textAlpha = 1.0f;
    private int textBackground = 0;
    int textColor = Color.WHITE;
    /**
     * Set once on each touch-down and reused by the following move and up events, so a gesture
     * keeps the role it started with.
     */
    private int touchIn = 0;                // touch status.  0: move, 1: resize_rotate, 2: delete.
    Typeface typeface = Typeface.create("System", Typeface.NORMAL);
    float backAlpha = 1.0f;
    int backColor = 0;                      // current text box's background color.
    int borderColor = 0xff000000;                   // border color of text.
    boolean haveBorder = false;         // if true, text has border.
    int align = 0;
    boolean boldType = false;
    boolean italicType = false;
    /**
     * Character index in text, from 0 to text.length(); onDraw uses it as the end of the prefix
     * whose width places the cursor.
     */
    int mCursorPos = 0;                 // cursor position while editing text.

    /**
     * Only invalidates the view; onDraw posts it while editing so the cursor blink keeps redrawing
     * without input.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            EditStickerTextImageView.this.invalidate();
        }
    };
    Handler mHandler = new Handler();
    /**
     * Number of lines in text, as counted by countLines inside setText.
     */
    int rowCount = 1;
    private BaseInputTextInterface mActivityParent;
    private RelativeLayout mLayoutParent;
    // for sticker images
    Bitmap bsticker;
    Bitmap bcontrol;
    Bitmap bdelete;
    public int myWidth, myHeight;

    /**
     * The context must implement BaseInputTextInterface or the cast throws ClassCastException;
     * sizes keep their field-initializer values.
     */
    public EditStickerTextImageView(Context context) {
        super(context);
        mActivityParent = (BaseInputTextInterface) context;
        mLayoutParent = mActivityParent.getParentLayout();
    }

    /**
     * Builds an image sticker from the asset images/stickers/s<folder>/s<idx>.png, for example
     * folder 3 and idx 7 give s3/s7.png.
     */
    public EditStickerTextImageView(Context context, int folder, int idx, int dispWidth, int dispHeight) {
        super(context);
        mActivityParent = (BaseInputTextInterface) context;
        mLayoutParent = mActivityParent.getParentLayout();
        screenWidth = dispWidth;
        screenHeight = dispHeight;
        controlSize = Math.min(100, screenWidth * 50 / 480);
        margin = screenWidth * 25 / 480;
        space = screenWidth * 10 / 480;
        stickerType = STICKER_IMAGE;
        String str = String.format("images/stickers/s%d/s%d.png", folder, idx);
        try {
            bsticker = BitmapFactory.decodeStream(context.getAssets().open(str));
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        }
        bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
        {
            // Fits the bitmap inside the display while keeping its aspect ratio, then adds the
            // margin band. For example, a 200x100 bitmap on 1080x1920 gives scale min(5.4, 19.2) =
            // 5.4, so the content is 1080x540 and the view is 1192x652 with margin 56.
            float bwidth = (float) bsticker.getWidth();
            float bheight = (float) bsticker.getHeight();
            float scale = Math.min(screenWidth / bwidth, screenHeight / bheight);
            myWidth = (int) (scale * bwidth) + margin * 2;
            myHeight = (int) (scale * bheight) + margin * 2;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth, myHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        // The sticker starts at half size; mscale must match the view's scale for hit tests and
        // moveTo to agree with what is shown.
        mscale = 0.5f;
        setWillNotDraw(false);
        // Records the current layout position as the base that moveTo adds deltas to.
        mFirstX = getLeft();
        mFirstY = getTop();
        EditStickerTextImageView.this.setScaleX(mscale);
        EditStickerTextImageView.this.setScaleY(mscale);
    }

    /**
     * Builds a text sticker whose initial text is mode and whose background is
     * images/ground/ground_<index>.png.
     */
    public EditStickerTextImageView(Context context, String mode, int index, int dispWidth, int dispHeight) {
        super(context);
        mActivityParent = (BaseInputTextInterface) context;
        mLayoutParent = mActivityParent.getParentLayout();
        screenWidth = dispWidth;
        screenHeight = dispHeight;
        controlSize = Math.min(100, screenWidth * 50 / 480);
        margin = screenWidth * 25 / 480;
        stickerType = STICKER_TEXT;
        String str = String.format("images/ground/ground_%d.png", index);
        try {
            bsticker = BitmapFactory.decodeStream(context.getAssets().open(str));
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        }
        bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
        setWillNotDraw(false);
        // Must follow the screen-size and margin assignments because setText uses them to compute
        // the view size.
        setText(mode);
        // Only text stickers get a detector, so only they respond to double taps, which register
        // this view as current and open the text fragment.
        mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mActivityParent.setCurrentStickerImage(EditStickerTextImageView.this);
                mActivityParent.openTextFragment();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Replaces the layout that setActive brings this view to the front of and that the delete
     * gesture removes it from.
     */
    public void setParentView(RelativeLayout layout) {
        mLayoutParent = layout;
    }

    /**
     * The caller must keep pos between 0 and text.length(), since onDraw measures the substring up
     * to it.
     */
    public void setCursorPos(int pos) {
        mCursorPos = pos;
        invalidate();
    }

    public float getMyAlpha() {
        return alpha;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public String getText() {
        return text;
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    public int getTextBackground() {
        return textBackground;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setBackColor(int newColor) {
        backColor = newColor;
        invalidate();
    }

    public float getBackAlpha() {
        return backAlpha;
    }

    public void setBackAlpha(float newAlpha) {
        backAlpha = newAlpha;
        invalidate();
    }

    public boolean getBold() {
        return boldType;
    }

    public boolean getItalic() {
        return italicType;
    }

    /**
     * Combines the new bold flag with the stored italic flag into one Typeface style, then
     * rebuilds the typeface for the current font source.
     */
    public void setBold(boolean newBold) {
        boldType = newBold;
        int style;
        if(boldType && italicType)
            style = Typeface.BOLD_ITALIC;
        else if(boldType)
            style = Typeface.BOLD;
        else if(italicType)
            style = Typeface.ITALIC;
        else
            style = Typeface.NORMAL;
        // Font type 0 uses the system family, 1 loads fonts/<fontName> from this app's assets, and
        // 2 loads fontName from the assets of the package CommonUtils.FONT_PACKAGE.
        if(fontType == 0) {
            typeface = Typeface.create("System", style);
        }
        else if (fontType == 1) {
            Typeface temp = Typeface.createFromAsset(getContext().getAssets(),
                    String.format("fonts/%s", fontName));
            typeface = Typeface.create(temp, style);
        } else if (fontType == 2) {
            // If that package cannot be found, the exception is only printed and typeface keeps
            // its previous value.
            try {
                Context packageCtx = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
                Typeface temp = Typeface.createFromAsset(packageCtx.getAssets(), fontName);
                typeface = Typeface.create(temp, style);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Re-running setText re-measures the text with the new typeface, so the view is resized
        // and re-centred in its parent.
        setText(text);
    }

    /**
     * Same rebuild as setBold, driven by the new italic flag and the stored bold flag.
     */
    public void setItalic(boolean newItalic) {
        italicType = newItalic;
        int style;
        if(boldType && italicType)
            style = Typeface.BOLD_ITALIC;
        else if(boldType)
            style = Typeface.BOLD;
        else if(italicType)
            style = Typeface.ITALIC;
        else
            style = Typeface.NORMAL;
        if(fontType == 0) {
            typeface = Typeface.create("System", style);
        }
        else if (fontType == 1) {
            Typeface temp = Typeface.createFromAsset(getContext().getAssets(),
                    String.format("fonts/%s", fontName));
            typeface = Typeface.create(temp, style);
        } else if (fontType == 2) {
            try {
                Context packageCtx = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
                Typeface temp = Typeface.createFromAsset(packageCtx.getAssets(), fontName);
                typeface = Typeface.create(temp, style);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setText(text);
    }

    /**
     * Event coordinates are in the view's own scaled and rotated frame, so the delta from the
     * touch-down point is scaled by mscale and rotated by the view's rotation to get a
     * parent-space move. For example, at 90 degrees with mscale 0.5, a local move of dx=10, dy=0
     * becomes dx1=0, dy1=5. mPrevMoveX/Y are not updated here: the view follows the finger, so
     * each delta stays measured against the down point.
     */
    void moveTo(float getX, float getY) {
        float dx = (getX - mPrevMoveX) * mscale;
        float dy = (getY - mPrevMoveY) * mscale;
        float matrix[] = new float[2];
        matrix[0] = (float)Math.cos(getRotation()*Math.PI/180);
        matrix[1] = (float)Math.sin(getRotation()*Math.PI/180);
        float dx1 = matrix[0]*dx - matrix[1]*dy;
        float dy1 = matrix[1]*dx + matrix[0]*dy;
        mFirstX += dx1;
        mFirstY += dy1;
        EditStickerTextImageView.this.setX(mFirstX);
        EditStickerTextImageView.this.setY(mFirstY);
    }

    /**
     * Repaints from scratch on every pass: the active highlight, then the content for the sticker
     * type, then the frame and corner buttons when active.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint nPaint = new Paint();
        nPaint.setAlpha((int) (alpha * 255));
        float width = this.getWidth();
        float height = this.getHeight();
        // The font size is 60% of the content height; for example, a 652-high view with margin 56
        // gives (652-112)*0.6 = 324.
        float fontSize = (this.getHeight() - this.margin * 2) * 0.6f;
        // Used only to measure the text bounds; the actual drawing uses nPaint.
        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);                            // for measuring text bounds.
        tPaint.setTypeface(typeface);
        tPaint.setTextSize(fontSize);
        tPaint.setStyle(Paint.Style.STROKE);
        tPaint.setTextAlign(Paint.Align.CENTER);
        tPaint.setStrokeWidth(fontSize / 30);
        tPaint.setAntiAlias(true);
        Rect boundText = new Rect();
        // When text is null the bounds stay empty, so horzSpace becomes half the view width.
        if (text != null)
            tPaint.getTextBounds(text, 0, text.length(), boundText);
        // Half of the width left over beside the text; the alignment shift below is derived from
        // it.
        int horzSpace = (int) ((width - boundText.right + boundText.left) / 2);
        // The baseline sits two thirds of the way down the content area, for example
        // (652-112)*2/3+56 = 416.
        int textVertOffset = (int) ((float) (height - margin * 2) * 2f / 3f + margin);
        int cursorHorzOffset = 0;
        // Cursor offset is the width of the text before mCursorPos, measured with the same paint
        // as the full text.
        if (_isEditing) {
            Rect boundText1 = new Rect();
            tPaint.getTextBounds(text, 0, mCursorPos, boundText1);
            cursorHorzOffset = boundText1.width();
        }
        // A translucent white rounded fill marks the selected sticker behind its content.
        if (_isActive) {
            Paint nPaint1 = new Paint();
            nPaint1.setColor(0x55ffffff);
            nPaint1.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), 5, 5, nPaint1);
        }
        if (stickerType == STICKER_TEXT) {
            // The background image is drawn at backAlpha, independently of the text alpha.
            if (bsticker != null) {
                nPaint.setStyle(Paint.Style.FILL);
                nPaint.setAlpha((int) (backAlpha * 255));
                canvas.drawBitmap(bsticker, null, new RectF(margin, margin, width - margin, height - margin), nPaint);
            }
            // Left or right alignment shifts the centred x by three quarters of the spare width
            // beyond the margin. For example, width 1192 and text width 800 give horzSpace 196, a
            // shift of (196-56)*0.75 = 105, so left alignment moves textX from 596 to 491.
            float textX = width / 2.0f;
            nPaint.setTextAlign(Paint.Align.CENTER);
            nPaint.setAlpha((int) (alpha * 255));
            nPaint.setTypeface(typeface);
            nPaint.setTextSize(fontSize);
            nPaint.setStyle(Paint.Style.FILL);
            nPaint.setAntiAlias(true);
            // align: -1 left, 1 right, otherwise centered
            if (align == -1)
                textX -= (horzSpace - margin) / 4.0f * 3;
            else if (align == 1)
                textX += (horzSpace - margin) / 4.0f * 3;
            if (text != null && text.length() > 0) {
                // The shadow is drawn first so the main text covers it; it is offset up and to the
                // left by eight times shadowSize.
                if (shadowSize != 0) {
                    nPaint.setColor(shadowColor);
                    nPaint.setAlpha((int) (textAlpha * 255));
                    canvas.drawText(text, textX - shadowSize * 8, textVertOffset - shadowSize * 8, nPaint);
                }
                nPaint.setColor(textColor);
                nPaint.setAlpha((int) (textAlpha * 255));
                canvas.drawText(text, textX, textVertOffset, nPaint);
                // The border is a stroke pass drawn over the filled text using the same position
                // and size.
                if (haveBorder) {
                    nPaint.setStyle(Paint.Style.STROKE);
                    nPaint.setStrokeWidth(fontSize / 30);
                    nPaint.setColor(borderColor);
                    nPaint.setAlpha((int) (textAlpha * 255));
                    canvas.drawText(text, textX, textVertOffset, nPaint);
                }
            }
            // blinking cursor, visible in the first half of each second
            int millis = (int) (System.currentTimeMillis() % 1000);
            // The cursor x is the left edge of the centred text plus the prefix width; the line
            // spans from one fifth to four fifths of the content height.
            if (_isEditing && millis < 500) {
                float left = textX + cursorHorzOffset - boundText.width() / 2;
                float bottom = (int) (margin + (height - margin * 2) * 4f / 5f);
                float top = (int) (margin + (height - margin * 2) * 1f / 5f);
                nPaint.setStyle(Paint.Style.STROKE);
                nPaint.setColor(Color.WHITE);
                nPaint.setStrokeWidth(5);
                canvas.drawLine(left, bottom, left, top, nPaint);
            }
        } else if (stickerType == STICKER_IMAGE) {
            // If the width and height ratios to the stored size no longer agree, the aspect ratio
            // has drifted, so resetSize corrects the layout and this frame draws nothing more.
            float scale = width/myWidth;
            if(scale != height/myHeight){
                resetSize();
                return;
            }
            if (bsticker != null)
                canvas.drawBitmap(bsticker, null, new RectF(margin, margin, width - margin, height - margin), nPaint);
        }

        // draw control lines
        nPaint.setAlpha(255);
        if (_isActive) {
            nPaint.setColor(Color.WHITE);
            nPaint.setStyle(Paint.Style.STROKE);
            // Dividing by mscale keeps the frame about 3 pixels wide on screen after the view
            // scale is applied.
            nPaint.setStrokeWidth(3/mscale);
            canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), 5, 5, nPaint);
            // draw control button
            canvas.drawBitmap(bcontrol, null, new RectF(width - controlSize/mscale, height - controlSize/mscale, width, height),
                    nPaint);
            // draw delete button
            canvas.drawBitmap(bdelete, null, new RectF(0, 0, controlSize/mscale, controlSize/mscale),
                    nPaint);
        }
        // while editing, redraw periodically so the cursor blinks
        if (_isEditing) {
            // Removing the callback before posting keeps at most one pending redraw, even though
            // onDraw may run many times in 500 ms.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 500);
        }
    }

    /**
     * Forwards to the RelativeLayout implementation, not to this class's onTouchEvent override.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * While editing, every event is consumed and only a release inside the text's row moves the
     * cursor; otherwise events drive delete, move or scale-and-rotate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        if (_isEditing) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (this.text.length() > 0) {
                    int width = this.getWidth();
                    int height = this.getHeight();
                    // This repeats onDraw's font size, alignment shift and baseline so the hit
                    // area matches the drawn text.
                    float textSize = (this.getHeight() - this.margin * 2) * 0.6f;
                    Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);                            // for measuring text bounds.
                    tPaint.setTypeface(typeface);
                    tPaint.setTextSize(textSize);
                    tPaint.setStyle(Paint.Style.STROKE);
                    tPaint.setTextAlign(Paint.Align.CENTER);
                    tPaint.setStrokeWidth(textSize / 30);
                    tPaint.setAntiAlias(true);
                    Rect boundText = new Rect();
                    tPaint.getTextBounds(text, 0, text.length(), boundText);
                    int horzSpace = (width - boundText.right + boundText.left) / 2;
                    int textVertOffset = (int) ((float) (height - margin * 2) * 2f / 3f + margin);
                    float textLeft = width / 2.0f - boundText.width()/2.0f, textTop, textRight, textBottom;
                    if(align == -1)
                        textLeft -= (horzSpace - margin) / 4.0f * 3;
                    else if(align == 1)
                        textLeft += (horzSpace -margin) / 4.0f * 3;
                    textTop = textVertOffset - boundText.height();
                    textRight = boundText.width() + textLeft;
                    textBottom = textVertOffset;
                    // The hit band runs from the top of the text bounds down to the baseline; taps
                    // outside it leave the cursor where it was.
                    if (y >= textTop && y <= textBottom) {
                        if (x >= textLeft && x <= textRight) {
                            x -= textLeft;
                            int cursorPos = text.length();
                            // The cursor goes to the nearer of the two character edges around the
                            // tap. For example, prefix widths 20 and 45 with x=30 stop at i=2;
                            // since 30-20=10 is not greater than 45-30=15, the cursor goes to 1.
                            // If no prefix is wider than x, the cursor stays at text.length().
                            for (int i = 0; i < text.length() + 1; i++) {
                                Rect boundText1 = new Rect();
                                tPaint.getTextBounds(text, 0, i, boundText1);
                                if (x < boundText1.width()) {
                                    if (i == 0)
                                        cursorPos = 0;
                                    else {
                                        Rect boundText2 = new Rect();
                                        tPaint.getTextBounds(text, 0, i - 1, boundText2);
                                        if (x - boundText2.width() > boundText1.width() - x)
                                            cursorPos = i;
                                        else
                                            cursorPos = i - 1;
                                    }
                                    break;
                                }
                            }
                            mCursorPos = cursorPos;
                            // The host is told the new position so its text input can follow it.
                            mActivityParent.setCursorPosition(mCursorPos);
                            invalidate();
                            return true;
                        } else if (x < textLeft) {
                            mCursorPos = 0;
                            mActivityParent.setCursorPosition(mCursorPos);
                            invalidate();
                        } else if (x > textRight) {
                            mCursorPos = text.length();
                            mActivityParent.setCursorPosition(mCursorPos);
                            invalidate();
                        }
                    }
                }
            }
            return true;
        }
        // Returning false lets a non-responding sticker pass touches to the views beneath it.
        if (!this._isResponse)
            return false;
        // The gesture detector sees each event first; when it reports the event handled, the drag
        // handling below is skipped for it.
        if (mDetector != null && mDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Deactivates every sticker before this one reactivates itself, so only one
                    // shows its frame. Corner hit tests divide by mscale because touch coordinates
                    // are local to the scaled view.
                    mActivityParent.resetAllStickerActive();
                    if (event.getX() < controlSize/mscale && event.getY() < controlSize/mscale) { // delete button
                        touchIn = 2;                    // delete
                    }
                    else if (event.getX() > this.getWidth() - controlSize/mscale &&
                            event.getY() > this.getHeight() - controlSize/mscale) // control button
                        touchIn = 1;                    // resize & rotate
                    else
                        touchIn = 0;                    // move
                    // Captures the current translation and the down point; moveTo and
                    // scaleAndRotateTo measure every later event against these.
                    mFirstX = this.getX();
                    mFirstY = this.getY();
                    mPrevMoveX = x;
                    mPrevMoveY = y;
                    this.setActive(true);
                    mActivityParent.setCurrentStickerImage(this);
                    mActivityParent.showAlphaSeek(-1);
                    // falls through to the move handling
                case MotionEvent.ACTION_MOVE:
                    if (touchIn == 0)
                        moveTo(x, y);
                    else if (touchIn == 1) {
                        scaleAndRotateTo(x, y);
                    }
                    break;
                // Applies the final step. A delete only happens if the release is still inside the
                // delete corner, so dragging off the button cancels it.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (touchIn == 0)
                        moveTo(x, y);
                    else if (touchIn == 1)
                        scaleAndRotateTo(x, y);
                    else if (touchIn == 2) {
                        if (event.getX() < controlSize/mscale && event.getY() < controlSize/mscale) { // delete button
                            mActivityParent.hideAlphabar();
                            mLayoutParent.removeView(this);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Shrinks the stored size by the smaller of the two ratios of actual to stored size so both
     * axes fit. For example, stored 1192x652 and actual 1080x652 give scale 0.906 and a new size
     * of 1080x590. The new layout params carry no centring rule.
     */
    void resetSize() {
        float scale = Math.min((float)this.getWidth()/myWidth, (float)this.getHeight()/myHeight);
        myWidth = (int)(myWidth*scale);
        myHeight = (int)(myHeight*scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth, myHeight);
        setLayoutParams(layoutParams);
    }

    /**
     * Returns the view to full scale, no rotation and its layout position, and syncs mscale with
     * the view's scale.
     */
    public void resetView() {
        mscale = 1.0f;
        mFirstX = this.getLeft();
        mFirstY = this.getTop();
        EditStickerTextImageView.this.setScaleX(mscale);
        EditStickerTextImageView.this.setScaleY(mscale);
        EditStickerTextImageView.this.setX(mFirstX);
        EditStickerTextImageView.this.setY(mFirstY);
        EditStickerTextImageView.this.setRotation(0);
    }

    /**
     * Scale is the current scaleX times the ratio of the touch point's distance from the centre to
     * the down point's distance. For example, going from 100 to 150 pixels away at scale 0.5 gives
     * 0.75, clamped to 0.01..1.1. Rotation adds the change in the touch point's angle around the
     * centre, in degrees.
     */
    void scaleAndRotateTo(float getX, float getY) {
        float cx = myWidth/2;
        float cy = myHeight/2;
        // The rotation step is the change in the angle of the touch point, measured from the
        // view's centre, between the previous and current event.
        double angle1 = Math.atan2(mPrevMoveY - cy, mPrevMoveX - cx);
        double angle2 = Math.atan2(getY - cy, getX - cx);
        float diagonal = (float)Math.sqrt(
                (mPrevMoveX - cx)*(mPrevMoveX - cx) + (mPrevMoveY - cy)*(mPrevMoveY - cy));
        float diagonal1 = (float)Math.sqrt(
                (getX - cx)*(getX - cx) + (getY - cy)*(getY - cy));
        // A down point exactly at the centre gives a zero distance, so the step is skipped rather
        // than dividing by it.
        if(diagonal == 0)
            return;
        mscale = getScaleX() *diagonal1/diagonal;
        mscale = Math.min(1.1f, Math.max(mscale, 0.01f));
        EditStickerTextImageView.this.setScaleX(mscale);
        EditStickerTextImageView.this.setScaleY(mscale);
        EditStickerTextImageView.this.setRotation((float) (this.getRotation() + (angle2 - angle1) * 180/Math.PI));
        invalidate();
    }

    /**
     * Activating brings the view to the front of its parent so it draws on top and receives
     * touches first.
     */
    public void setActive(boolean active) {
        this._isActive = active;
        if(this._isActive) {
            mLayoutParent.bringChildToFront(this);
        }
        this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public void setMyAlpha(float newAlpha) {
        this.alpha = newAlpha;
        this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    /**
     * Stores the font selection, then rebuilds the typeface with the current bold and italic
     * style, as setBold does, and resizes through setText.
     */
    public void setFont(int position, int jFontType, String name) {
        fontIndex = position;
        fontType = jFontType;
        fontName = name;
        int style;
        if(boldType && italicType)
            style = Typeface.BOLD_ITALIC;
        else if(boldType)
            style = Typeface.BOLD;
        else if(italicType)
            style = Typeface.ITALIC;
        else
            style = Typeface.NORMAL;
        if(fontType == 0) {
            typeface = Typeface.create("System", style);
        }
        else if (fontType == 1) {
            Typeface temp = Typeface.createFromAsset(getContext().getAssets(),
                    String.format("fonts/%s", fontName));
            typeface = Typeface.create(temp, style);
        } else if (fontType == 2) {
            try {
                Context packageCtx = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
                Typeface temp = Typeface.createFromAsset(packageCtx.getAssets(), fontName);
                typeface = Typeface.create(temp, style);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setText(text);
    }

    /**
     * Turning responses off also deactivates the view, which hides its frame and buttons.
     */
    public void setIsResponse(boolean value) {
        _isResponse = value;
        if(!value){
            setActive(false);
        }
    }

    /**
     * The flag changes how setText sizes the view, so the taller-limit sizing only applies on the
     * next setText call; the invalidate starts the cursor blink loop in onDraw.
     */
    public void setIsEditing(boolean value) {
        _isEditing = value;
        invalidate();
    }

    public void setShadowAlpha(float newAlpha) {
        shadowAlpha = newAlpha;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public void setShadowColor(int newColor){
        shadowColor = newColor;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public int getAlign(){
        return align;
    }

    public void setAlign(int getalign){
        align = getalign;
        invalidate();
    }

    public int getBorderColor(){
        return borderColor;
    }

    public void setBorderColor(int c){
        borderColor = c;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public boolean getBorderAvailable(){
        return haveBorder;
    }
    public void setBorderAvailable(boolean v) {
        haveBorder = v;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public void setShadowSize(float newValue) {
        shadowSize = newValue;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    /**
     * Splits on CRLF, CR or LF. Trailing empty pieces are dropped by String.split, so "a\n" counts
     * as 1 and "" also counts as 1; str must not be null.
     */
    private static int countLines(String str){
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    /**
     * Measures the text at size 100 and scales it so the width fits screenWidth and the height
     * fits screenHeight, or a third of it while editing. For example, a width of 500 on 1080x1920
     * gives min(2.16, 19.2) = 2.16, so the content is 1080x216 plus margins. For empty text the
     * width ratio is infinite, so the height ratio wins and the width is just the margins.
     */
    public void setText(String newText) {
        float scale = 1;
        if(_isEditing)
            scale = 3;
        text = newText;
        rowCount = countLines(newText);
        {
            float bheight =100;
            Paint paint = new Paint();
            paint.setTypeface(typeface);
            paint.setTextSize(100);
            float textWidth = paint.measureText(newText);
            float scale1 = Math.min((float)screenWidth/textWidth, (float)screenHeight/bheight/scale);
            myWidth = (int) (textWidth * scale1) + margin * 2;
            myHeight = (int) (scale1 * bheight) + margin * 2;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth, myHeight);
        // Each call re-centres the view in its parent, because the params carry CENTER_IN_PARENT.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        // Takes the position from the previous layout pass as moveTo's base.
        mFirstX = getLeft();
        mFirstY = getTop();
        this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public void setTextAlpha(float newAlpha) {
        textAlpha = newAlpha;
        this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    /**
     * Loads images/ground/ground_<position>.png as the text background; a missing asset leaves
     * bsticker null, so no background is drawn.
     */
    public void setTextBackground(int position) {
        textBackground = position;
        String str = String.format("images/ground/ground_%d.png", position);
        try {
            bsticker = BitmapFactory.decodeStream(getContext().getAssets().open(str));
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        }
        this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    public void setTextColor(int newColor) {
        textColor = newColor;
        invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }
    /**
     * Captures the text style into a TextStickerInfo that setTextInfo can later restore.
     */
    public TextStickerInfo getTextInfo(){
        TextStickerInfo info = new TextStickerInfo();

        info.text = this.getText();

        info.fontIndex = fontIndex;

        info.fontType = fontType;
        info.fontName = fontName;

        info.fontColor = this.getTextColor();
        info.borderColor = this.getBorderColor();
        info.shadowColor = this.getShadowColor();
        info.shadowSize = this.getShadowSize();

        info.isBorder = this.getBorderAvailable();
        info.isBold = this.getBold();
        info.isItalic = this.getItalic();
        info.align = this.getAlign();
        info.alpha = this.getTextAlpha();
        info.backPos = this.getTextBackground();
        info.backAlpha = this.getBackAlpha();
        // The ratio is computed in integer arithmetic, for example 300/600 gives 0 and 600/300
        // gives 2.
        info.rule = myHeight / myWidth;
        return info;
    }
    /**
     * Restores the style fields and rebuilds the typeface as setFont does. The text is assigned
     * directly without calling setText, so the view size and rowCount are left unchanged.
     */
    public void setTextInfo(TextStickerInfo info){
        text = info.text;

        fontType = info.fontType;
        fontName = info.fontName;
        fontIndex = info.fontIndex;
        boldType = info.isBold;
        italicType = info.isItalic;

        int style;
        if(boldType && italicType)
            style = Typeface.BOLD_ITALIC;
        else if(boldType)
            style = Typeface.BOLD;
        else if(italicType)
            style = Typeface.ITALIC;
        else
            style = Typeface.NORMAL;
        if(fontType == 0) {
            typeface = Typeface.create("System", style);
        }
        else if (fontType == 1) {
            Typeface temp = Typeface.createFromAsset(getContext().getAssets(),
                    String.format("fonts/%s", fontName));
            typeface = Typeface.create(temp, style);
        } else if (fontType == 2) {
            try {
                Context packageCtx = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
                Typeface temp = Typeface.createFromAsset(packageCtx.getAssets(), fontName);
                typeface = Typeface.create(temp, style);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        textColor = info.fontColor;
        borderColor = info.borderColor;
        shadowColor = info.shadowColor;
        shadowSize = info.shadowSize;

        haveBorder = info.isBorder;
        align = info.align;
        textAlpha = info.alpha;
        backAlpha = info.backAlpha;
        textBackground = info.backPos;
        // Reloads the background asset for the restored position; a missing file leaves bsticker
        // null.
        String str = String.format("images/ground/ground_%d.png", info.backPos);
        try {
            bsticker = BitmapFactory.decodeStream(getContext().getAssets().open(str));
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        }

        invalidate();
    }
}
