/*
 * Callback contract for sticker commands. Every method has no arguments, so the implementer picks
 * the move steps, rotation angles, zoom factors and opacity values.
 */
package galrato.com.eraser.callback;

/**
 * Listener de acciones del menú.
 */
public interface MenuActionListener {

    void onStickerZoomIn();

    void onStickerMoveDown();

    void onStickerMoveRight();

    void onStickerMoveUp();

    void onStickerRotateLeft();

    void onStickerMoveLeft();

    void onStickerOpacity();

    void onStickerZoomOut();

    void onStickerRotateRight();
}
