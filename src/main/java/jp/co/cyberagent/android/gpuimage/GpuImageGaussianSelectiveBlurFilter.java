/*
 * Blurs an image everywhere except inside a circle, fading from sharp to blurred across a ring at
 * the circle's edge. A GPUImageGaussianBlurFilter with the given radius is handed to the two-pass
 * superclass. This class's shader then mixes the sharp inputImageTexture with the blurred
 * u_Texture1 according to each pixel's distance from the circle centre. The uniform locations are
 * looked up in initTexelOffsets, which both onInit and onOutputSizeChanged call. The stored values
 * are pushed in onInitialized and again on each size change.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GpuImageGaussianSelectiveBlurFilter extends GPUImageTwoPassTextureSamplingFilter {

    /**
     * Y is stretched about 0.5 by the aspect ratio so the circle stays round: with ratio 2, y =
     * 0.75 maps to 1.5 + 0.5 - 1 = 1.0. smoothstep gives 0 (sharp) within radius - blurSize and 1
     * (blurred) beyond the radius. With radius 0.3 and blurSize 0.1, a distance of 0.25 mixes the
     * two images half and half.
     */
    public static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D u_Texture1;\n" +
            "varying vec2 textureCoordinate;\n" +

            "uniform float u_BlurSize;\n" +
            "uniform float u_AspectRatio;\n" +
            "uniform vec2 u_ExcludeCirclePoint;\n" +
            "uniform float u_ExcludeCircleRadius;\n" +

            "void main(){\n" +
            "   vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   vec4 blurredImageColor = texture2D(u_Texture1, textureCoordinate);\n" +
            "   vec2 texCoordAfterAspect = vec2(textureCoordinate.x, textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio);\n" +
            "   float distanceFromCenter = distance(u_ExcludeCirclePoint, texCoordAfterAspect);\n" +
            "   gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(u_ExcludeCircleRadius - u_BlurSize, u_ExcludeCircleRadius, distanceFromCenter));\n" +
            "}\n";

    protected static final String VARYING_TEXCOORD  = "textureCoordinate";
    protected static final String UNIFORM_TEXTURE0  = "inputImageTexture";
    protected static final String UNIFORM_TEXTUREBASE  = "u_Texture";
    protected static final String UNIFORM_BLUR_SIZE = "u_BlurSize";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_POINT = "u_ExcludeCirclePoint";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_RADIUS = "u_ExcludeCircleRadius";

    /**
     * Width of the sharp-to-blurred transition band in texture units, which is separate from the
     * Gaussian blurRadius passed to the constructor.
     */
    private float blurSize;
    private float aspectRatio;
    private PointF excludedCirclePoint;
    private float excludedCircleRadius;

    private int blurSizeHandle;
    private int aspectRatioHandle;
    private int excludedCirclePointHandle;
    private int excludedCircleRadiusHandle;

    public GpuImageGaussianSelectiveBlurFilter(float blurRadius,
                                               float aspectRatio,
                                               PointF excludedCirclePoint,
                                               float excludedCircleRadius,
                                               float blurSize) {
        super(new GPUImageGaussianBlurFilter(blurRadius),  NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);

        this.blurSize = blurSize;
        this.aspectRatio = aspectRatio;
        this.excludedCirclePoint = excludedCirclePoint;
        this.excludedCircleRadius = excludedCircleRadius;
    }

    @Override
    protected void initTexelOffsets() {
        // These lookups need the program returned by getProgram, which is why onInit calls this
        // method after super.onInit.
        blurSizeHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_BLUR_SIZE);
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_ASPECT_RATIO);
        excludedCirclePointHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_EXCLUDE_CIRCLE_POINT);
        excludedCircleRadiusHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_EXCLUDE_CIRCLE_RADIUS);
    }

    @Override
    public void onInit() {
        super.onInit();
        initTexelOffsets();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(blurSizeHandle, blurSize);
        setFloat(aspectRatioHandle, aspectRatio);
        setFloat(excludedCircleRadiusHandle, excludedCircleRadius);
        setPoint(excludedCirclePointHandle, excludedCirclePoint.x, excludedCirclePoint.y);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The four values are pushed with the current handles before the superclass handles the
        // new size, and the handles are looked up again afterwards.
        setFloat(blurSizeHandle, blurSize);
        setFloat(aspectRatioHandle, aspectRatio);
        setFloat(excludedCircleRadiusHandle, excludedCircleRadius);
        setPoint(excludedCirclePointHandle, excludedCirclePoint.x, excludedCirclePoint.y);
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }
}
