package galrato.com.eraser.callback;

/**
 * Listener de acciones de herramientas.
 */
public interface ToolActionListener {

    /**
     * Every callback takes no arguments, so implementers keep any needed state themselves.
     */
    void onSave();

    void onReset();

    void onZoomIn();

    void onZoomOut();

    void onUndo();

    void onEraseMode();
}
