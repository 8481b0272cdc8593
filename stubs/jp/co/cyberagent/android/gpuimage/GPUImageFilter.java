/*
 * Stand-in for GPUImage's GPUImageFilter (an OpenGL renderer, not run here): a filter keeps its
 * shaders and parameters, and nothing is compiled, uploaded or drawn through GL.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageFilter {
	public static final String NO_FILTER_VERTEX_SHADER = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			" \n" +
			"varying vec2 textureCoordinate;\n" +
			" \n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"}";

	private final String mVertexShader;
	private final String mFragmentShader;

	/** A filter that leaves the image as it is. */
	public GPUImageFilter() {
		// The fragment shader is null here, where GPUImage passes its pass-through fragment
		// shader.
		this(NO_FILTER_VERTEX_SHADER, null);
	}

	public GPUImageFilter(final String vertexShader, final String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	// The steps below are where a GL renderer builds the program and uploads uniforms. No GL
	// runs here, so they do nothing and no program exists.

	public void onInit() {
	}

	public void onInitialized() {
	}

	public void onOutputSizeChanged(final int width, final int height) {
	}

	/** 0: no GL program is ever built. */
	public int getProgram() {
		return 0;
	}

	/**
	 * Ignores both arguments, where GPUImage queues a glUniform1f call for the next draw.
	 */
	protected void setFloat(final int location, final float floatValue) {
	}

	protected void setPoint(final int location, final PointF point) {
	}

	protected void setPoint(final int location, final float x, final float y) {
	}
}
