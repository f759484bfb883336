/*
 * Turns a filter type or an overlay texture into a fresh BaseFilter, then renders one filter onto
 * a bitmap and passes the result to a listener. A new instance is built on every call because each
 * filter holds its own GL program, which applyFilter destroys after rendering. Blend filters wrap
 * GPUImage's mix blend with a screen shader, so their opacity follows BaseFilter.setIntensity.
 * Type filters wrap a library filter set to fixed strengths, except VIGNETTE, which uses the app's
 * VignetteFilter.
 */
package galrato.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collections;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import galrato.com.lib_filter.filter.gpu.effect.VignetteFilter;
import galrato.com.lib_filter.filter.listener.BitmapResultListener;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the app's filters from GPUImage's and renders them onto bitmaps.
 */
public class GpuFilterFactory {

    /**
     * GPUImage's screen blend of the texture over the image, mixed with the image by
     * mixturePercent, so that the blend has an opacity.
     */
    private static final String SCREEN_BLEND_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float mixturePercent;\n"
            + "void main() {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    mediump vec4 screen = vec4(1.0) - ((vec4(1.0) - overlay) * (vec4(1.0) - base));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, screen.rgb, mixturePercent), base.a);\n"
            + "}";

    /**
     * A blend of the texture over the image whose opacity is set by setIntensity. The overlay
     * items all blend with BLEND_SCREEN, the one mode written here.
     */
    public static BaseFilter createBlendFilter(Context context, GpuFilterType type, Bitmap texture) {
        // The custom shader replaces the mix blend's own fragment shader and reads mixturePercent,
        // which setMix sets. For example, base 0.5 and overlay 0.5 screen to 1 - 0.5 * 0.5 = 0.75,
        // and a mix of 0.4 gives 0.5 + 0.4 * 0.25 = 0.6.
        GPUImageMixBlendFilter blend = new GPUImageMixBlendFilter(SCREEN_BLEND_SHADER);
        // The texture becomes the second input, sampled as inputImageTexture2 through
        // textureCoordinate2.
        blend.setBitmap(texture);
        // Wrapping makes setIntensity reach the mix blend through BaseFilter's instanceof check.
        return new BaseFilter(blend);
    }

    /**
     * The filter of a type of the filter screen; NOFILTER and the types without a GPUImage
     * filter leave the image as it is.
     */
    public static BaseFilter createFilter(GpuFilterType type) {
        // Each case picks one strength, so the filter screen shows a single fixed look per type.
        switch (type) {
            case GRAYSCALE:
                return new BaseFilter(new GPUImageGrayscaleFilter());
            case SEPIA:
                return new BaseFilter(new GPUImageSepiaToneFilter());
            case MONOCHROME:
                return new BaseFilter(new GPUImageMonochromeFilter());
            case INVERT:
                return new BaseFilter(new GPUImageColorInvertFilter());
            case CONTRAST:
                // 1 leaves contrast unchanged, so 1.5 strengthens it.
                return new BaseFilter(new GPUImageContrastFilter(1.5f));
            case BRIGHTNESS:
                // 0 leaves brightness unchanged, so 0.2 brightens the image.
                return new BaseFilter(new GPUImageBrightnessFilter(0.2f));
            case SATURATION:
                // 1 leaves saturation unchanged, so 1.8 strengthens the colours.
                return new BaseFilter(new GPUImageSaturationFilter(1.8f));
            case EXPOSURE:
                return new BaseFilter(new GPUImageExposureFilter(0.6f));
            case GAMMA:
                return new BaseFilter(new GPUImageGammaFilter(1.6f));
            case HUE:
                // GPUImage's hue filter takes degrees, so 180 turns every hue half way round.
                return new BaseFilter(new GPUImageHueFilter(180f));
            case WHITE_BALANCE:
                return new BaseFilter(new GPUImageWhiteBalanceFilter(7000f, 0f));
            case RGB:
                return new BaseFilter(new GPUImageRGBFilter(1.2f, 1f, 0.8f));
            case SHARPEN:
                return new BaseFilter(new GPUImageSharpenFilter(2f));
            case HIGHLIGHT_SHADOW:
                return new BaseFilter(new GPUImageHighlightShadowFilter(0.5f, 0.8f));
            case VIGNETTE:
                // The app's wrapper is returned here instead of a plain BaseFilter so that the
                // vignette start can be set through setAmount.
                VignetteFilter vignette = new VignetteFilter();
                vignette.setAmount(0.3f);
                return vignette;
            case POSTERIZE:
                return new BaseFilter(new GPUImagePosterizeFilter(6));
            case EMBOSS:
                return new BaseFilter(new GPUImageEmbossFilter());
            case SOBEL_EDGE_DETECTION:
                return new BaseFilter(new GPUImageSobelEdgeDetectionFilter());
            case GSBLUR:
                return new BaseFilter(new GPUImageGaussianBlurFilter(2f));
            default:
                // A plain GPUImageFilter passes the input through unchanged, so every type not
                // listed above still yields a usable filter.
                return new BaseFilter(new GPUImageFilter());
        }
    }

    /**
     * Renders the filter onto a copy of the bitmap, off screen on this thread, and hands the copy
     * to the listener. The filter is released afterwards.
     */
    public static void applyFilter(Bitmap bitmap, BaseFilter filter, BitmapResultListener listener) {
        // The call blocks until rendering is done. With a one-element list the listener is called
        // exactly once, and the method reference adapts BitmapResultListener to GPUImage's
        // response callback.
        GPUImage.getBitmapForMultipleFilters(bitmap, Collections.<GPUImageFilter>singletonList(filter),
                listener::onResult);
    }
}
