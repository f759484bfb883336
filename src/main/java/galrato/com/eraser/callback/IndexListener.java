package galrato.com.eraser.callback;

/**
 * Listener que notifica cambios de índice.
 */
public interface IndexListener {
    /**
     * Single callback, usable as a lambda, receiving only the new index.
     */
    void onIndexSelected(int newIndex);
}
