package galrato.com.eraser.callback;

/**
 * Listener que notifica un cambio en un rango [startIndex, endIndex].
 */
public interface RangeListener {

    /**
     * Both bounds arrive in one call, so listeners always see a matching pair.
     */
    void onRangeChanged(int startIndex, int endIndex);

}
