/*
 * Gives each ResultInterface callback an empty body, so callers can subclass it and override only
 * the events they need.
 */
package lorvivan.lib.oracle.interfaces;

public class ResultClass implements ResultInterface {

    @Override
    public void onBefore() {

    }

    @Override
    public void onResult(String res) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onConnection() {

    }

    @Override
    public void onRetry() {

    }
}
