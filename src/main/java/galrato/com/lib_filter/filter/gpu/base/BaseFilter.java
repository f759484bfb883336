/*
 * Base of every app filter, in one of two modes. With a fragment shader it draws like a plain
 * GPUImage filter. With a wrapped GPUImage filter it still runs GPUImage's lifecycle on itself and
 * forwards initialisation, output size, drawing and destruction to the wrapped filter. Callers
 * treat both modes alike, and setIntensity only has an effect on a wrapped mix blend.
 */
package galrato.com.lib_filter.filter.gpu.base;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;

/**
 * A filter of the app, on GPUImage. It either draws with its own fragment shader, or through the
 * GPUImage filter that it wraps, so the library's filters do the work under the app's types.
 */
public class BaseFilter extends GPUImageFilter {

    /**
     * The wrapped GPUImage filter, or null when this filter draws with its own shader.
     */
    protected final GPUImageFilter target;

    public BaseFilter(String fragmentShader) {
        // The stock vertex shader supplies textureCoordinate, which the app's shaders read.
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        target = null;
    }

    /**
     * The no-argument super constructor compiles a pass-through program for this object, but in
     * this mode onDraw never uses it.
     */
    public BaseFilter(GPUImageFilter target) {
        this.target = target;
    }

    /**
     * Share of the effect, from 0 (the input unchanged) to 1. A wrapped GPUImage mix blend takes it
     * as its mix; every other filter always applies in full.
     */
    public void setIntensity(float intensity) {
        if (target instanceof GPUImageMixBlendFilter) {
            ((GPUImageMixBlendFilter) target).setMix(intensity);
        }
    }

    @Override
    public void onInit() {
        // This object's own program must exist first, because its initialised state is what the
        // view checks before drawing.
        super.onInit();
        if (target != null) {
            // ifNeedInit initialises the wrapped filter only once, even if this object is
            // initialised again.
            target.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the wrapped filter too frees both GL programs, so neither object can draw
        // again after this call.
        super.onDestroy();
        if (target != null) {
            target.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (target != null) {
            // Size-dependent filters such as sharpen, emboss and blur compute their texel steps
            // from this size, so it must reach the wrapped filter.
            target.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (target != null) {
            // The wrapped filter draws into the framebuffer that is currently bound, in place of
            // this object.
            target.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
