package galrato.com.eraser.callback;

/**
 * Listener de acciones de herramientas.
 */
public interface ToolActionListener {

    /**
     * Every callback takes no arguments, so implementers keep any needed state themselves.
     */
    void onAutoTool();

    void onZoomTool();

    void onRestoreTool();

    void onEraserTool();

    void onLassoTool();

    void onResetAll();
}
