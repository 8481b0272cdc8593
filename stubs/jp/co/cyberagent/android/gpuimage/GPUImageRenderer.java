/*
 * Stand-in for GPUImage's GPUImageRenderer (OpenGL renderer, not run here): set on the preview's
 * GLSurfaceView so that view can run; keeps the preview size it is told and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

public class GPUImageRenderer implements GLSurfaceView.Renderer {
	private int mImageWidth;
	private int mImageHeight;

	public void setmImageWidth(final int imageWidth) {
		mImageWidth = imageWidth;
	}

	public void setmImageHeight(final int imageHeight) {
		mImageHeight = imageHeight;
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
	}

	/**
	 * Draws nothing, where GPUImage's renderer draws the filtered image every frame.
	 */
	@Override
	public void onDrawFrame(final GL10 gl) {
	}
}
