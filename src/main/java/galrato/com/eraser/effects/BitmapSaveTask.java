/*
 * Holds only the SaveListener interface; success tells the listener whether the write worked.
 */
package galrato.com.eraser.effects;

/**
 * Saving the erased bitmap. The eraser screen writes the file in its own task; what it takes
 * from here is the contract for hearing that a save has finished.
 */
public class BitmapSaveTask {

    public interface SaveListener {
        void onSaveComplete(boolean success);
    }
}
