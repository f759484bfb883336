package galrato.com.eraser.callback;

/**
 * Listener que notifica cambios de posición.
 */
public interface PositionListener {
    /**
     * Single callback, usable as a lambda, receiving only the new position.
     */
    void onPositionChanged(int positionIndex);
}
