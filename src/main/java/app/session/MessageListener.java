/*
 * Callback interface that receives a single text message per call.
 */
package app.session;

public interface MessageListener {
    void onMessage(String message);
}
