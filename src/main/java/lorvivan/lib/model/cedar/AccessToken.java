package lorvivan.lib.model.cedar;

/**
 * Map service access token. expired is not part of the answer; it is set locally once
 * expires_in has passed.
 */
public class AccessToken {

    private String access_token;

    private long expires_in;

    private transient boolean expired;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
