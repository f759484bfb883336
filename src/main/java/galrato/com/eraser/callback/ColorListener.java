package galrato.com.eraser.callback;

/**
 * Listener para la selección de color.
 */
public interface ColorListener {

    /**
     * Single-method interface, so it can be implemented with a lambda.
     */
    void onColorPicked(@androidx.annotation.ColorInt int color);

}
