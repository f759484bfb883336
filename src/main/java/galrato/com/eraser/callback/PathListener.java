package galrato.com.eraser.callback;

/**
 * Listener que notifica la selección de una ruta.
 */
public interface PathListener {
    /**
     * Receives the chosen path as a plain string, not a File or Uri.
     */
    void onPathSelected(String filePath);
}
