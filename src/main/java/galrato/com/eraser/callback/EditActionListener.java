/*
 * Callback contract for the editor's photo commands. No method takes an argument, so the
 * implementer must track which photo each command acts on and by how much.
 */
package galrato.com.eraser.callback;

/**
 * Listener de acciones del editor.
 */
public interface EditActionListener {

    void onMoveUpPhoto();

    void onReplacePhoto();

    void onRotate90Photo();

    void onMoveDownPhoto();

    void onMirrorPhoto();

    void onRotatePhoto();

    void onBorderPhoto();

    void onFilterPhoto();

    void onMoveLeftPhoto();

    void onMoveRightPhoto();

    void onZoomOutPhoto();

    void onZoomInPhoto();

    void onDeletePhoto();

}
