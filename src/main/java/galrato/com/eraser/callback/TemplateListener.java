package galrato.com.eraser.callback;

import galrato.com.eraser.model.TemplateModel;

/**
 * Listener de eventos de plantillas.
 */
public interface TemplateListener {

    /**
     * Selection, cancel and close are separate callbacks, so implementers must handle each one.
     */
    void onTemplateSelected(TemplateModel item);

    void onCancel();

    void onClose();

}
