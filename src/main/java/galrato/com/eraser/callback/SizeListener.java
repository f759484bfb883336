package galrato.com.eraser.callback;

/**
 * Listener que notifica cambios de tamaño.
 */
public interface SizeListener {
    /**
     * Receives only the new size; the previous size is not passed.
     */
    void onSizeChanged(int newSize);
}
