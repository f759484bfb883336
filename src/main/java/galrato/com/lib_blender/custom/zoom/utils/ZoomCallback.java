/*
 * Lets a listener hear that the zoom level has changed.
 */
package galrato.com.lib_blender.custom.zoom.utils;

public interface ZoomCallback {
	public void onZoomChanged();
}
