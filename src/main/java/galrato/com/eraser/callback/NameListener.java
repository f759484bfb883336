/*
 * Single-method callback that hands a chosen name string to its receiver.
 */
package galrato.com.eraser.callback;

public interface NameListener {

    void onNameSelected(String name);
}
