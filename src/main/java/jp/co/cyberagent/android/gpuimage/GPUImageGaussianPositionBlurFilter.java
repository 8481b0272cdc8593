/*
 * Blends a Gaussian-blurred copy of the image with the sharp image according to each pixel's
 * distance from a circle centre. A GPUImageGaussianBlurFilter built from gaussianBlurSize is
 * handed to the two-pass parent, and the fragment shader reads the input as the sharp image and
 * u_Texture1 as the blurred one. Uniform handles are looked up in onInit and again after output
 * size changes. The stored values are uploaded in onInitialized, so the lookup must come before
 * that upload.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Mixes a Gaussian-blurred copy of the image with the sharp image depending on
 * the distance from a circle.
 */
public class GPUImageGaussianPositionBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    /**
     * smoothstep returns 0 when the aspect-adjusted distance is at most the radius minus
     * u_BlurSize, and 1 at or beyond the radius. Pixels inside the inner circle therefore take the
     * blurred colour and pixels outside the circle take the sharp one. With radius 0.3 and blur
     * size 0.1, a distance of 0.25 gives weight 0.5, an even mix.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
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
            "   gl_FragColor = mix(blurredImageColor, sharpImageColor, smoothstep(u_ExcludeCircleRadius - u_BlurSize, u_ExcludeCircleRadius, distanceFromCenter));\n" +
            "}\n";
    protected static final String UNIFORM_TEXTURE0 = "inputImageTexture";
    protected static final String UNIFORM_TEXTUREBASE = "u_Texture";
    protected static final String UNIFORM_BLUR_SIZE = "u_BlurSize";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_POINT = "u_ExcludeCirclePoint";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_RADIUS = "u_ExcludeCircleRadius";

    protected static final String VARYING_TEXCOORD = "textureCoordinate";

    private int blurSizeHandle;
    /**
     * Width of the band over which blurred fades to sharp. It is separate from the
     * gaussianBlurSize handed to the blur filter.
     */
    private float blurSize;

    private int aspectRatioHandle;
    /**
     * Scales y about 0.5 before distance is measured. With 0.5, y from 0 to 1 maps to 0.25 to
     * 0.75, halving vertical distances.
     */
    private float aspectRatio;

    private int excludedCirclePointHandle;
    private PointF excludedCirclePoint;

    private int excludedCircleRadiusHandle;
    private float excludedCircleRadius;

    public GPUImageGaussianPositionBlurFilter(float gaussianBlurSize, float aspectRatio, PointF excludedCirclePoint, float excludedCircleRadius, float blurSize) {
        super(new GPUImageGaussianBlurFilter(gaussianBlurSize),
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                FRAGMENT_SHADER);
        this.blurSize = blurSize;
        this.aspectRatio = aspectRatio;
        this.excludedCirclePoint = excludedCirclePoint;
        this.excludedCircleRadius = excludedCircleRadius;
    }

    @Override
    protected void initTexelOffsets() {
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
        // excludedCirclePoint must be non-null by this point, since its x and y are read directly.
        setPoint(excludedCirclePointHandle, excludedCirclePoint.x, excludedCirclePoint.y);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }
}
