package galrato.com.eraser.callback;

/**
 * Listener que notifica un mensaje de texto.
 */
public interface MessageListener {
    /**
     * Single callback, usable as a lambda, receiving the message text.
     */
    void onMessageReceived(String message);
}
