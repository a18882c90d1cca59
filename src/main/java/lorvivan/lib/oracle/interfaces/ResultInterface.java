/*
 * Defines the callbacks for a request's life: before sending, result, error, connection and retry.
 */
package lorvivan.lib.oracle.interfaces;

public interface ResultInterface {

    void onBefore();

    void onResult(String res);

    void onError(String error);

    void onConnection();

    void onRetry();

}
