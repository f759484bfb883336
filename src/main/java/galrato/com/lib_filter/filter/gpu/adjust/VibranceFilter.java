/*
 * Runs three colour steps in one shader. First, each pixel is pushed away from its brightest
 * channel in proportion to its spread. Next, it is mixed with its luminance by saturation, and
 * then it is scaled around 0.5 by contrast. Saturation and contrast are fixed at construction and
 * written once after initialisation, and only vibrance can change later. Uniform locations are
 * valid only after onInit links the program.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import android.opengl.GLES20;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;

/**
 * GPUImage's vibrance (0 leaves the colours as they are, more lifts the dull ones most), followed
 * by saturation and contrast, each of which leaves the image as it is at 1.
 */
public class VibranceFilter extends BaseFilter {

    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float vibrance;\n"
            + "uniform lowp float saturation;\n"
            + "uniform lowp float contrast;\n"
            + "const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float average = (color.r + color.g + color.b) / 3.0;\n"
            + "    lowp float mx = max(color.r, max(color.g, color.b));\n"
            + "    color.rgb = mix(color.rgb, vec3(mx), (mx - average) * (-vibrance * 3.0));\n"
            + "    color.rgb = mix(vec3(dot(color.rgb, W)), color.rgb, saturation);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n"
            + "}";

    /**
     * Kept so that a value set before initialisation is written in onInitialized.
     */
    private float vibrance;
    private final float saturation;
    private final float contrast;
    /**
     * Cached in onInit because setVibrance writes it on every change.
     */
    private int vibranceLocation;

    public VibranceFilter(float vibrance, float saturation, float contrast) {
        super(SHADER);
        this.vibrance = vibrance;
        this.saturation = saturation;
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        vibranceLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Saturation and contrast need no cached location because they are written only here.
        setVibrance(vibrance);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "saturation"), saturation);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "contrast"), contrast);
    }

    /**
     * Example with vibrance 0.5 and the colour (0.6, 0.4, 0.2): the average is 0.4, the max is
     * 0.6, and the weight is 0.2 * -1.5 = -0.3. The colour becomes (0.6, 0.34, 0.08), so the
     * colours spread further apart. A grey pixel has max equal to average and is left unchanged.
     */
    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
        setFloat(vibranceLocation, vibrance);
    }
}
