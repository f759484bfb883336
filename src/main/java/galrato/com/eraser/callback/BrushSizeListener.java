package galrato.com.eraser.callback;

/**
 * Listener para el selector de tamaño del pincel.
 */
public interface BrushSizeListener {

    /**
     * Single callback carrying the chosen brush size as a whole number.
     */
    void onBrushSizeChanged(int brushSize);
}
