/*
 * A no-op callback: handleMessage reports messages as unhandled, and clickImage ignores taps
 * unless overridden.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ImageClickCallBack implements Handler.Callback {

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	public void clickImage(View v) {;}
}
