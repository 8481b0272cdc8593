/*
 * Stand-in for GPUImage's GPUImageToneCurveFilter (an OpenGL renderer, not run here): it keeps the
 * bytes of the curve file it is given and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.util.Log;

public class GPUImageToneCurveFilter extends GPUImageFilter {
	private byte[] mCurveData;

	/** Reads the whole curve file and closes the stream. */
	public void setFromCurveFileInputStream(final InputStream input) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			// Raw bytes only. GPUImage parses the curve points from the stream and builds its tone
			// texture.
			mCurveData = data.toByteArray();
			input.close();
		} catch (IOException e) {
			Log.e("GPUImageToneCurveFilter", "cannot read the curve file", e);
		}
	}
}
