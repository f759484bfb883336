package galrato.com.eraser.callback;

/**
 * Listener para la entrada de texto.
 */
public interface TextColorListener {

    /**
     * Color changes and text entry arrive through separate callbacks on one listener.
     */
    void onColorChanged(@androidx.annotation.ColorInt int color);

    void onTextEntered(String input);
}
