/*
 * Loads the native library when the class is first used, then exposes its setup and YUV-to-int
 * pixel conversion entry points, which fill the caller's out array.
 */
package galrato.com.lib_filter.filter;

import android.content.Context;

public class GPUImageNativeLibrary {
	static {
		System.loadLibrary("gpuimage-library");
	}

	public static native boolean initGpuNativeLibrary(Context context);
	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
	public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
