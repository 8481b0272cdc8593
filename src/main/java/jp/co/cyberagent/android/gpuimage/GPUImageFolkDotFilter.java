/*
 * Renders the image as a grid of round dots. The fragment shader splits the texture into cells and
 * gives each pixel the colour sampled at its cell's centre when the pixel falls within a circle
 * around that centre, and black otherwise. Cell width and aspect ratio go to the parent
 * constructor along with the shader. This class only adds the dot scaling uniform, which it
 * uploads in onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * 像素化滤镜
 */
public class GPUImageFolkDotFilter extends GPUImagePixellateFilter {

	/**
	 * Cell height is the width divided by the aspect ratio, and dot radius is half the width times
	 * u_DotScaling. With width 0.1, aspect 1 and scaling 0.9, coordinate (0.23, 0.27) maps to
	 * centre (0.25, 0.25) at distance 0.028, which is under the 0.045 radius, so it takes that
	 * centre's colour. Coordinate (0.21, 0.21) lies 0.057 away and turns black.
	 */
	public static final String PIXELLATE_FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"varying vec2 textureCoordinate;\n" +

            "uniform float u_FractionalWidth;\n" +
            "uniform float u_AspectRatio;\n" +
            "uniform highp float u_DotScaling;\n" +

			"void main(){\n" +
			"   highp vec2 sampleDivisor = vec2(u_FractionalWidth, u_FractionalWidth /  u_AspectRatio);\n" +
			"   highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
            "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
            "   highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
            "   highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" +
            "   lowp float checkForPresenceWithinDot = step(distanceFromSamplePoint, (u_FractionalWidth * 0.5) * u_DotScaling);\n" +
			"   gl_FragColor = vec4(texture2D(inputImageTexture, samplePos ).rgb * checkForPresenceWithinDot, 1.0);\n" +
			"}\n";
    protected static final String UNIFORM_TEXTURE0 = "inputImageTexture";
    protected static final String UNIFORM_FRACTIONAL_WIDTH = "u_FractionalWidth";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_DOT_SCALING = "u_DotScaling";
    protected static final String VARYING_TEXCOORD = "textureCoordinate";
    private int dotScalingHandle;
    /**
     * Multiplies half a cell width to give the dot radius. At 1, dots in horizontally adjacent
     * cells just touch, since their centres are one width apart.
     */
    private float dotScaling;

    public GPUImageFolkDotFilter(float dotScaling, float fractionalWidth, float aspectRatio) {
        super(PIXELLATE_FRAGMENT_SHADER, fractionalWidth, aspectRatio);
        this.dotScaling = dotScaling;
    }

    @Override
    public void onInit() {
        super.onInit();
        dotScalingHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_DOT_SCALING);
        GLES20.glUniform1f(dotScalingHandle, dotScaling);
    }
}
