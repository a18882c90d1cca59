package lorvivan.lib.model;

/**
 * Push token record kept in preferences. newToken is the latest token from Firebase; oldToken is
 * the one the server last accepted.
 */
public class FirebaseToken {

    private String oldToken, newToken;

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    /**
     * True when a new token exists and the server has not accepted it yet, that is, it differs
     * from oldToken (or oldToken is null).
     */
    public boolean hasUpdate() {
        return newToken != null && !newToken.equals(oldToken);
    }
}
