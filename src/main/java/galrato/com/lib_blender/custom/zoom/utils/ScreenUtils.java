/*
 * Converts between dp and pixels, reads screen sizes from the display metrics of a Context, caps
 * saved image size by heap, and scales a view's layout margins and fixed sizes. Every helper is
 * static and keeps no state. Each reads the current Resources display metrics on every call, so
 * results follow configuration changes.
 */
package galrato.com.lib_blender.custom.zoom.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ScreenUtils {
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
	 * example, 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
	 */
	public static int dpToPx(Context context, float dp) {
		Resources resources = context.getResources();
		
	    return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Rounds the same way as dpToPx. For example, 1080 px at density 3.0 gives 360.5, which
	 * becomes 360.
	 */
	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static int getScreenHeightDp(Context p_Context) {
		return pxToDp(p_Context, p_Context.getResources().getDisplayMetrics().heightPixels);
	}

	public static int getScreenWidthPx(Context p_Context) {
		return p_Context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenWidthDp(Context p_Context) {
		return pxToDp(p_Context, p_Context.getResources().getDisplayMetrics().widthPixels);
	}
	
	public static int getScreenHeightPx(Context p_Context) {
		return p_Context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context p_Context) {
		return p_Context.getResources().getDisplayMetrics().density;
	}

	public static int screenWidth(Context p_Context) {
		return getScreenWidthPx(p_Context);
	}

	/**
	 * The screen's width and height in pixels.
	 */
	public static int[] getScreenSize(Context p_Context) {
		return new int[]{getScreenWidthPx(p_Context), getScreenHeightPx(p_Context)};
	}

	/**
	 * The longest side a saved image gets: 2048, or less when a quarter of the heap can't hold a
	 * square ARGB bitmap that large (4 bytes a pixel, so side = sqrt(heap / 16)).
	 */
	public static int getMaxSize() {
		// maxMemory() / 16 is long division before the square root. For example, a 256 MB heap
		// gives 16777216 and a root of 4096, so the cap of 2048 applies.
		return (int) Math.min(2048, Math.sqrt(Runtime.getRuntime().maxMemory() / 16));
	}
	
	/**
	 * Only FrameLayout and RelativeLayout params are changed. Other param types, or no params at
	 * all, leave the view untouched. The caller must request a new layout for the change to show.
	 */
	public static void scaleLayout(View p_View, float p_ScaleX, float p_ScaleY) {
		ViewGroup.LayoutParams layoutParams = p_View.getLayoutParams();
		
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
			// Each margin is rounded to the nearest pixel. For example, a left margin of 10 at
			// scale 1.5 gives 15.5, which truncates to 15.
			double left =  (frameLayoutParams.leftMargin * p_ScaleX) + 0.5; 
			double top = (frameLayoutParams.topMargin * p_ScaleY) + 0.5;
			double right = (frameLayoutParams.rightMargin * p_ScaleX) + 0.5;
			double bottom = (frameLayoutParams.bottomMargin * p_ScaleY) + 0.5;
			
			frameLayoutParams.setMargins((int) left,(int) top,(int) right,(int) bottom);
			
			// Negative widths are the MATCH_PARENT and WRAP_CONTENT flags, not sizes, so scaling
			// them would corrupt them.
			if (frameLayoutParams.width >= 0) {
				frameLayoutParams.width = (int) ((frameLayoutParams.width * p_ScaleX) + 0.5);
			}
			
			if (frameLayoutParams.height >= 0) {
				frameLayoutParams.height = (int) ((frameLayoutParams.height * p_ScaleY) + 0.5);
			}
		}
		
		// These params types are not subclasses of each other, so at most one of the two branches
		// runs.
		if (layoutParams instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams; 
			double left =  (relativeLayoutParams.leftMargin * p_ScaleX) + 0.5; 
			double top = (relativeLayoutParams.topMargin * p_ScaleY) + 0.5;
			double right = (relativeLayoutParams.rightMargin * p_ScaleX) + 0.5;
			double bottom = (relativeLayoutParams.bottomMargin * p_ScaleY) + 0.5;
			
			relativeLayoutParams.setMargins((int) left,(int) top,(int) right,(int) bottom);
			
			if (relativeLayoutParams.width >= 0) {
				relativeLayoutParams.width = (int) ((relativeLayoutParams.width * p_ScaleX) + 0.5);
			}
			
			if (relativeLayoutParams.height >= 0) {
				relativeLayoutParams.height = (int) ((relativeLayoutParams.height * p_ScaleY) + 0.5);
			}
		}	
	}
}
