/*
 * Static helpers that save session data in the store returned by BaseActivity.db and read it back.
 * Objects are written as JSON with Gson; strings, booleans and longs are written directly, each
 * under its own fixed key, and every setter commits through edit().apply(). Getters rebuild
 * objects from JSON on every call and fall back to the default passed in (null, false or 0) when
 * nothing is stored. Filter is the one exception: it yields a new Filter instead.
 */
package lorvivan.instance;

import android.content.Context;

import com.google.gson.Gson;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.FirebaseToken;
import lorvivan.model.Filter;
import lorvivan.model.Handshake;
import lorvivan.model.Rate;
import lorvivan.model.Service;
import lorvivan.model.User;

public class UserInstance {

    /**
     * Storage keys, one per value. Changing one orphans the data already saved under the old key.
     */
    private static final String HANDSHAKE = "HANDSHAKE_";
    private static final String USER = "USER_";
    private static final String AUTH_PUSH = "AUTH_PUSH_";
    private static final String SUBSCRIBE = "SUBSCRIBE_";
    private static final String TOKEN = "TOKEN_";
    private static final String INTRO = "INTRO_";
    private static final String PIN = "PIN_";
    private static final String CALENDAR = "CALENDAR_";
    private static final String SERVICE = "SERVICE_";
    private static final String FILTER = "FILTER_";
    private static final String RATES = "RATES_";

    public static void setHandshake(Handshake handshake, Context context) {
        // Serialises the whole handshake and replaces any earlier one.
        BaseActivity.db(context).edit().putString(HANDSHAKE, new Gson().toJson(handshake)).apply();

    }


    public static Handshake getHandshake(Context context) {
        String json = BaseActivity.db(context).getString(HANDSHAKE, null);
        // A new object is parsed on each call, so changes to the returned handshake are not saved
        // until it is passed back to setHandshake.
        return json != null ? new Gson().fromJson(json, Handshake.class) : null;
    }


    public static void setUser(User user, Context context) {
        BaseActivity.db(context).edit().putString(USER, new Gson().toJson(user)).apply();

    }

    public static User getUser(Context context) {
        String json = BaseActivity.db(context).getString(USER, null);
        return json != null ? new Gson().fromJson(json, User.class) : null;
    }


    public static void setToken(String tok, Context context) {
        // Stored as a plain string without JSON encoding.
        BaseActivity.db(context).edit().putString(TOKEN, tok).apply();

    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(TOKEN, null);
    }


    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void subscribe(Context context) {
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribed(Context context) {
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }


    public static void setPushToken(Context context, FirebaseToken token) {
        // The push token is serialised under AUTH_PUSH, separate from the plain TOKEN string.
        BaseActivity.db(context).edit().putString(AUTH_PUSH, new Gson().toJson(token)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String json = BaseActivity.db(context).getString(AUTH_PUSH, null);
        return json != null ? new Gson().fromJson(json, FirebaseToken.class) : null;
    }


    public static boolean isIntroduced(Context context) {
        // False until setIntroduced is called; nothing here resets it.
        return BaseActivity.db(context).getBoolean(INTRO, false);
    }

    public static void setIntroduced(Context context) {
        BaseActivity.db(context).edit().putBoolean(INTRO, true).apply();
    }

    public static boolean isEmpty(Context context) {
        // Parses the full stored user just to test for its presence.
        return getUser(context) == null;
    }

    public static long getLastPinTime(Context context) {
        // Returns 0 when no time has been saved.
        return BaseActivity.db(context).getLong(PIN, 0);
    }

    public static void setLastPinTime(Context context, long lastPinTime) {
        BaseActivity.db(context).edit().putLong(PIN, lastPinTime).apply();
    }

    public static void setFilter(Filter filter, Context context) {
        BaseActivity.db(context).edit().putString(FILTER, new Gson().toJson(filter)).apply();
    }

    public static Filter getFilter(Context context) {
        String json = BaseActivity.db(context).getString(FILTER, null);
        // Unlike the other getters, this returns a new Filter when nothing is stored, so callers
        // never receive null.
        return json != null ? new Gson().fromJson(json, Filter.class) : new Filter();
    }


    public static void setCalendar(boolean georgian, Context context) {
        // The flag is stored under CALENDAR; isGeorgian reads false until it is set to true.
        BaseActivity.db(context).edit().putBoolean(CALENDAR, georgian).apply();
    }

    public static boolean isGeorgian(Context context) {
        return BaseActivity.db(context).getBoolean(CALENDAR, false);
    }


    public static void setServices(Service[] services, Context context) {
        // The whole array is serialised as one JSON string and read back as Service[].
        BaseActivity.db(context).edit().putString(SERVICE, new Gson().toJson(services)).apply();
    }

    public static Service[] getServices(Context context) {
        String json = BaseActivity.db(context).getString(SERVICE, null);
        return json != null ? new Gson().fromJson(json, Service[].class) : null;
    }

    public static void setRates(BaseActivity baseActivity, String rates) {
        // Stores the caller's string as given, without Gson. getRates can only read it if it is
        // JSON for a Rate object.
        BaseActivity.db(baseActivity).edit().putString(RATES, rates).apply();
    }

    public static Rate[] getRates(BaseActivity baseActivity) {
        String json = BaseActivity.db(baseActivity).getString(RATES, null);
        // Parses the stored JSON as one Rate and returns its getData() array, or null when nothing
        // has been stored.
        return json != null ? new Gson().fromJson(json, Rate.class).getData() : null;
    }
}
