package com.cyrinix.photocrackerpro.filtercamera.ui;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

	private final List<String> calls = new ArrayList<String>();

	private VerticalSeekBar bar() {
		VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
		bar.setMax(20);
		bar.setProgress(10);
		bar.layout(0, 0, 40, 200);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				calls.add(progress + (fromUser ? " user" : " code"));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return bar;
	}

	@Test
	public void setProgressAndThumbTellsTheListenerOnceEvenWithoutAChange() {
		VerticalSeekBar bar = bar();
		// the camera resets a new exposure filter this way with the bar already at 10
		bar.setProgressAndThumb(10);
		bar.setProgressAndThumb(15);
		assertEquals(15, bar.getProgress());
		assertEquals("[10 code, 15 code]", calls.toString());
	}
}
