/*
 * Pixelates an image in polar coordinates around a chosen centre, so the cells are ring-and-wedge
 * shapes. The GLSL shader quantizes each fragment's radius and angle before it samples the
 * texture. On the Java side the class stores the centre and the cell size, looks up their uniform
 * locations in onInit, and uploads them in onOutputSizeChanged. onInit must therefore run first,
 * or the handles are not yet valid.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GPUImagePolarPixelationFilter extends GPUImageFilter {
    /**
     * Coordinates are mapped from 0..1 to -1..1 and shifted by the centre. Then r is snapped down
     * to a multiple of u_FractionalSize.x and offset by 0.03, and phi (radians, from atan) is
     * snapped down to a multiple of u_FractionalSize.y. Example: r = 0.47 with size.x = 0.1
     * becomes 0.4 + 0.03 = 0.43.
     */
    public static final String PIXELATION_FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +

            "uniform vec2 u_FractionalSize;\n" +
            "uniform vec2 u_Center;\n" +

            "void main(){\n" +

            "  highp vec2 normCoord = 2.0 * textureCoordinate - 1.0;\n" +
            "  highp vec2 normCenter = 2.0 * u_Center - 1.0;\n" +

            "  normCoord -= normCenter;\n" +

            "  highp float r = length(normCoord);\n" +
            "  highp float phi = atan(normCoord.y, normCoord.x);\n" +

            "  r = r - mod(r, u_FractionalSize.x) + 0.03;\n" +
            "  phi = phi - mod(phi, u_FractionalSize.y);\n" +

            "  normCoord.x = r * cos(phi);\n" +
            "  normCoord.y = r * sin(phi);\n" +

            "  normCoord += normCenter;\n" +

            "  mediump vec2 textureCoordinateToUse = normCoord / 2.0 + 0.5;\n" +
            "  gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" +

            "}\n";

    protected static final String VARYING_TEXCOORD = "textureCoordinate";
    protected static final String UNIFORM_TEXTURE0 = "inputImageTexture";
    protected static final String UNIFORM_FRACTIONAL_WIDTH = "u_FractionalWidth";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    private static final String UNIFORM_CENTER = "u_Center";
    private static final String UNIFORM_FRACTIONAL_SIZE = "u_FractionalSize";

    private PointF fractionalSize;
    private PointF center;

    private int fractionalSizeHandle;
    private int centerHandle;

    public GPUImagePolarPixelationFilter(PointF center, PointF fractionalSize) {
        super(NO_FILTER_VERTEX_SHADER, PIXELATION_FRAGMENT_SHADER);
        this.center = center;
        this.fractionalSize = fractionalSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        fractionalSizeHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_FRACTIONAL_SIZE);
        centerHandle = GLES20.glGetUniformLocation(getProgram(), UNIFORM_CENTER);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // These values are read only here, so a change to the stored PointF objects takes effect
        // at the next size change.
        GLES20.glUniform2f(fractionalSizeHandle, fractionalSize.x, fractionalSize.y);
        GLES20.glUniform2f(centerHandle, center.x, center.y);
    }
}
