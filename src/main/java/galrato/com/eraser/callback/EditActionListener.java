package galrato.com.eraser.callback;

/**
 * Listener de acciones del editor.
 */
public interface EditActionListener {

    /**
     * Each edit action has its own no-argument callback, so adding one forces every implementer to
     * change.
     */
    void onRotateLeft();

    void onRotateRight();

    void onFlipHorizontal();

    void onFlipVertical();

    void onUndoAction();

    void onRedoAction();

    void onSmallBrush();

    void onLargeBrush();

    void onEraserTool();

    void onLassoTool();

    void onZoomReset();

    void onPanTool();

    void onSettingsOpen();

}
