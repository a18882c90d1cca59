/*
 * Caches one access token in a process-wide singleton and hands it to callers through
 * AccessTokenListener. The cached token is reused unless it is missing, flagged expired or has an
 * empty token string; otherwise a fresh one is fetched from the server. A successful fetch stores
 * the token and posts this object on a Handler to run after the token's lifetime, and run() flags
 * the cached token expired so the next request fetches again. Each fetch first removes any pending
 * expiry callback.
 */
package lorvivan.lib.util.map;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.cedar.AccessToken;
import lorvivan.lib.oracle.interfaces.ApiAttributes;
import lorvivan.lib.oracle.interfaces.ResultInterface;

class AuthenticationManager implements Runnable {
    /**
     * The Handler binds to the Looper of the thread that first initializes this class, so the
     * expiry callback runs on that thread.
     */
    private Handler handler = new Handler();
    private static final AuthenticationManager instance = new AuthenticationManager();

    private AccessToken accessToken;

    private AuthenticationManager() {
    }

    private static AuthenticationManager getInstance() {
        return instance;
    }

    static void getAccessToken(AccessTokenListener listener, Context context) {
        if (getInstance().accessToken == null || getInstance().accessToken.isExpired() || TextUtils.isEmpty(getInstance().accessToken.getAccess_token())) {
            getInstance().fetchAccessTokenFromServer(listener, context);
        } else {
            listener.onSuccess(getInstance().accessToken.getAccess_token());
        }
    }

    private void fetchAccessTokenFromServer(final AccessTokenListener completionHandler, final Context context) {
        // run() expires whatever token is cached at that moment, so an older pending timer firing
        // after a new token is stored would expire the new one early.
        handler.removeCallbacks(this);
        final HashMap<String, String> map = new HashMap<>();
        map.put("client_id", "CLIENT_ID");
        map.put("client_secret", "CLIENT_SECRET");
        final ResultInterface result = new ResultInterface() {
            @Override
            public void onResult(String result) {
                final AccessToken accessTokenResult = new Gson().fromJson(result, AccessToken.class);
                // Gson yields null for an empty body, which is reported as a failure with no
                // message.
                if (accessTokenResult != null) {
                    // expires_in is taken as seconds: 3600 becomes a 3,600,000 ms delay before
                    // run().
                    AuthenticationManager.getInstance().accessToken = accessTokenResult;
                    // marks the token as expired once its lifetime has passed
                    getInstance().handler.postDelayed(getInstance(), accessTokenResult.getExpires_in() * 1000);
                    completionHandler.onSuccess(accessTokenResult.getAccess_token());
                } else
                    completionHandler.onFailure(null);
            }

            @Override
            public void onError(String message) {
                completionHandler.onFailure(message);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {
                completionHandler.onFailure(null);
            }

            @Override
            public void onRetry() {
                // A retry restarts the whole fetch with the same listener, which again clears any
                // pending expiry timer.
                fetchAccessTokenFromServer(completionHandler, context);
            }
        };
        BaseActivity.oracle(context, ApiAttributes.class).getAccessToken(result, map);
    }

    @Override
    public void run() {
        // Reads through the singleton; with nothing cached there is nothing to expire.
        final AccessToken accessTokenResult = getInstance().accessToken;
        if (accessTokenResult != null)
            accessTokenResult.setExpired(true);
    }

    interface AccessTokenListener {
        void onSuccess(String token);

        void onFailure(String message);
    }
}
