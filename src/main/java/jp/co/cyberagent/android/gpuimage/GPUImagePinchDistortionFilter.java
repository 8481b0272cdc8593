/*
 * Warps the image inside a circle by scaling each sampled coordinate's offset from a centre point,
 * and leaves pixels outside the circle unchanged. The constructor stores radius, aspect ratio,
 * distortion amount and centre. onInit finds the uniform locations, and onInitialized pushes the
 * stored values through the setters. Each setter both records its value and uploads it, so the
 * fields always hold the latest values and are what initialization uploads.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * 凸起镜面折射
 */
public class GPUImagePinchDistortionFilter extends GPUImageFilter {
    protected static final String UNIFORM_TEXTURE0 = "inputImageTexture";
    protected static final String UNIFORM_CENTER = "u_Center";
    protected static final String UNIFORM_RADIUS = "u_Radius";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_DISTORTION_AMOUNT = "u_DistortionAmount";
    protected static final String VARYING_TEXCOORD = "textureCoordinate";


    /**
     * Distance is measured on the aspect-adjusted coordinate, but the scaling is applied to the
     * raw coordinate. The factor is percent = 1 + (R - d) / R * amount: with R 0.25 and amount
     * 0.5, the centre gives 1.5, d 0.125 gives 1.25 and the rim gives 1.0, so the warp meets the
     * unwarped area without a seam. A positive amount samples farther from the centre, drawing
     * outer content inward, while a negative one magnifies.
     */
    public static final String BULGE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +

            "uniform vec2 u_Center;\n" +
            "uniform float u_Radius;\n" +
            "uniform float u_DistortionAmount;\n" +
            "uniform float u_AspectRatio;\n" +

            "void main(){\n" +
            "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
            "   highp float dist = distance(u_Center, textureCoordinateToUse);\n" +
            "   textureCoordinateToUse = textureCoordinate;\n" +
            "   if (dist < u_Radius) {\n" +
            "     textureCoordinateToUse -= u_Center;\n" +
            "     highp float percent = 1.0 + (u_Radius - dist) / u_Radius * u_DistortionAmount;\n" +
            "     textureCoordinateToUse = textureCoordinateToUse * percent;\n" +
            "     textureCoordinateToUse += u_Center;\n" +
            "   }\n" +
            "   gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" +
            "}\n";

    private int mScaleLocation;
    private int mRadiusLocation;
    private int mCenterLocation;
    private float mRadius;
    /**
     * Uploaded as u_DistortionAmount rather than as a separate scale factor.
     */
    private float mScale;
    private PointF mCenter;
    private float mAspectRatio;
    private int mAspectRatioLocation;

    public GPUImagePinchDistortionFilter() {
        // Arguments run radius, aspect ratio, scale, centre, so the two middle 0.5 values are the
        // aspect ratio and then the distortion amount, with the warp centred in the texture.
        this(0.25f, 0.5f, 0.5f, new PointF(0.5f, 0.5f));
    }

    public GPUImagePinchDistortionFilter(final float radius, final float aspectRatio, final float scale, final PointF mCenter) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                BULGE_FRAGMENT_SHADER);
        mRadius = radius;
        mScale = scale;
        this.mCenter = mCenter;
        mAspectRatio = aspectRatio;
    }

    /**
     * Private, so the aspect ratio is set only through the constructor and applied in
     * onInitialized.
     */
    private void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, aspectRatio);
    }

    @Override
    public void onInit() {
        super.onInit();
        mScaleLocation = GLES20.glGetUniformLocation(getProgram(), UNIFORM_DISTORTION_AMOUNT);
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), UNIFORM_RADIUS);
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(), UNIFORM_CENTER);
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), UNIFORM_ASPECT_RATIO);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(mRadius);
        setScale(mScale);
        setCenter(mCenter);
        setAspectRatio(mAspectRatio);
    }

    /**
     * The center of the distortion, with 0.5, 0.5 as the default.
     *
     * @param center new center
     */
    public void setCenter(final PointF center) {
        mCenter = center;
        setPoint(mCenterLocation, center);
    }

    /**
     * The radius of the distortion, with 0.25 as the default.
     *
     * @param radius new radius
     */
    public void setRadius(final float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, radius);
    }

    /**
     * The amount of distortion to apply, with 0.5 as the default.
     *
     * @param scale new scale
     */
    public void setScale(final float scale) {
        mScale = scale;
        setFloat(mScaleLocation, scale);
    }
}
