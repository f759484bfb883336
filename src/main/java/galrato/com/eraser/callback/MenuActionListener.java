package galrato.com.eraser.callback;

/**
 * Listener de acciones del menú.
 */
public interface MenuActionListener {

    /**
     * One no-argument callback per menu entry; implementers must provide all nine.
     */
    void onShowGallery();

    void onReload();

    void onSaveImage();

    void onShare();

    void onOpenSettings();

    void onHelp();

    void onRate();

    void onAbout();

    void onExitApp();
}
