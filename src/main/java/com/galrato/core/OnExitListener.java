/*
 * Called by the exit dialog's yes button, once for each press.
 */
package com.galrato.core;

/**
 * Told when the user confirms leaving in an {@link ExitDialog}.
 */
public interface OnExitListener {
    void onExit();
}
