/*
 * An EditText that catches the Back key before the soft keyboard sees it, passes the key-down
 * event to a registered delegate and consumes it, while other keys follow the normal route.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TempEditText extends EditText {
	
	private EditTextKeyDelegate editTextKeyListener;
	
	public interface EditTextKeyDelegate {
		public abstract void onKeyPreImeListener(int keyCode, KeyEvent event);
	}
	
	public TempEditText(Context context) {
		super(context);
	}

	public TempEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TempEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {

			// A delegate must be set through setOnKeyPreImeListener beforehand, because it is
			// called without a null check.
			editTextKeyListener.onKeyPreImeListener(keyCode, event);

			return true;
		}

		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnKeyPreImeListener(EditTextKeyDelegate delegate) {
		editTextKeyListener = delegate;
	}

}
