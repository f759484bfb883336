/*
 * Runs its own fragment shader: every pixel gets a noise value that depends only on its screen
 * block, and that value shifts the colour. The uniform locations are looked up after the program
 * is linked in onInit. The values are first written in onInitialized, and setGrain can change the
 * strength later.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import android.opengl.GLES20;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;

/**
 * Film grain: adds a fixed pseudo-random noise of the given strength (0 none, 1 strong), one
 * grain per size pixels.
 */
public class GrainFilter extends BaseFilter {

    private static final String SHADER = "uniform sampler2D inputImageTexture;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform lowp float grain;\n"
            + "uniform highp float size;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float noise = fract(sin(dot(floor(gl_FragCoord.xy / size), vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * grain, 0.0, 1.0), color.a);\n"
            + "}";

    /**
     * Kept in a field so that onInitialized can apply a value set before the program existed.
     */
    private float grain;
    /**
     * Fixed at construction and written only in onInitialized, and it must be above 0 because the
     * shader divides by it.
     */
    private final float size;
    private int grainLocation;

    public GrainFilter(float grain, float size) {
        super(SHADER);
        this.grain = grain;
        this.size = size;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Cached because setGrain needs it on every change, while size is written only once and
        // needs no cached location.
        grainLocation = GLES20.glGetUniformLocation(getProgram(), "grain");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Passing through setGrain writes the value that was stored before initialisation.
        setGrain(grain);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "size"), size);
    }

    /**
     * Noise lies between 0 and 1 and is shifted by -0.5, so a grain of 0.2 moves each channel by
     * at most 0.1 before clamping to the range 0 to 1.
     */
    public void setGrain(float grain) {
        this.grain = grain;
        setFloat(grainLocation, grain);
    }
}
