package galrato.com.lib_blender.custom.zoom.c;

public interface ZoomCallback {
	/**
	 * Takes no arguments, so listeners must read the new zoom state themselves.
	 */
	public void onZoomChanged();
}
