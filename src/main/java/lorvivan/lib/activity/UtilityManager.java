/*
 * Provides an Activity-level toolbox on top of ScreenManager, where most instance methods pass
 * `this` to a static twin that takes a Context, so non-activity code can use the same helpers.
 * Screen width and height are kept in the default SharedPreferences through setDimen and getDimen.
 * Other helpers build drawables and color state lists, inflate layouts, format numbers, prices and
 * dates, load images through Picasso, and start system intents for mail, browser, dialer, SMS,
 * package install, app launch, sharing and maps. Most image and intent helpers catch every
 * Throwable and only print it, so these failures never reach the caller.
 */
package lorvivan.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import lorvivan.R;
import lorvivan.lib.BaseApplication;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.util.CalendarHelper;
import lorvivan.lib.util.ProviderTool;

public class UtilityManager extends ScreenManager {

    public final SharedPreferences db() {
        return db(this);
    }

    /**
     * Keys under which setDimen stores the width and height floats. getDimen reads them with a
     * default of 0, so values that were never set come back as {0, 0}.
     */
    private static final String WIDTH = "SCREEN_WIDTH";
    private static final String HEIGHT = "SCREEN_HEIGHT";

    public static SharedPreferences db(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void setDimen(float[] pixels) {
        setDimen(this, pixels);
    }

    /**
     * pixels[0] is stored as the width and pixels[1] as the height, so the array needs at least
     * two elements. apply() updates the in-memory preferences at once, so a getDimen call right
     * after this one already sees the new values.
     */
    public static void setDimen(Context context,float[] pixels) {
        SharedPreferences.Editor editor = db(context).edit();
        editor.putFloat(WIDTH, pixels[0]);
        editor.putFloat(HEIGHT, pixels[1]);
        editor.apply();
    }

    public static float[] getDimen(Context context) {
        SharedPreferences preferences = db(context);
        return new float[]{
                preferences.getFloat(WIDTH, 0),
                preferences.getFloat(HEIGHT, 0)
        };
    }

    public final float[] getDimen() {
        return getDimen(this);
    }

    public static int selectableBackground(Context context){
        // Resolves the app's own R.attr.selectableItemBackground from the current theme. The
        // result is 0 when the theme does not define it. The TypedArray is recycled only after the
        // id has been read.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundResource = a.getResourceId(0, 0);
        a.recycle();
        return backgroundResource;
    }

    public final int selectableBackground(){
        return selectableBackground(this);
    }

    public final Typeface getTypeface() {
        return getTypefaceStatic(this);
    }

    /**
     * The font asset depends on the language: FA uses fonts/font.ttf and every other language uses
     * fonts/font_en.ttf. A missing or broken asset makes createFromAsset throw, and
     * Typeface.DEFAULT is returned instead. A new Typeface is created on every call.
     */
    public static Typeface getTypefaceStatic(Context context) {
        try {
            Typeface temp;
            if (BaseApplication.getLanguage() == BaseApplication.Language.FA)
                temp = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
            else
                temp = Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
            return temp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    public final int toPx(float dp) {
        return toPx(dp, this);
    }

    public static int toPx(float dp, Context context) {
        // The cast truncates toward zero. For example, at density 1.5, 10dp gives 15px and 1.5dp
        // gives 2.25, which becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public final Drawable rippleBackground(){
        return rippleBackground(Color.WHITE);
    }

    /**
     * On material devices, the ripple uses the same color for the pressed state and the default
     * state and has no content layer. The oval mask keeps the ripple inside a circle. Otherwise
     * the bare oval shape is returned.
     */
    public final Drawable rippleBackground(int color) {
        ShapeDrawable mask = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            return new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                    new int[]{color, color}), null, mask);
        }
        return mask;
    }

    public final Drawable rippleWideBackground(){
        return rippleWideBackground(Color.WHITE);
    }

    public final Drawable rippleWideBackground(int color) {
        Drawable mask = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            // With both the content and the mask null, the RippleDrawable is unbounded and may
            // spread past the view's edges. This differs from rippleBackground, whose ripple is
            // clipped to an oval.
            return new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                    new int[]{color, color}), null, null);
        }
        return mask;
    }

    public final ColorStateList generateColorState(int defColor, int activeColor) {
        // ColorStateList uses the first state set that matches. The empty set matches every state,
        // so it must come after the pressed entry, or activeColor would never be chosen.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                new int[]{activeColor, defColor});
    }

    public final void postDelayed(Runnable runnable, long delay) {
        // new Handler() binds to the calling thread's Looper, so the runnable runs on that thread.
        // Calling this from a thread without a Looper throws.
        new Handler().postDelayed(runnable, delay);
    }

    public final void post(Runnable runnable) {
        new Handler().post(runnable);
    }

    public final void addViewFromResource(int res, ViewGroup viewGroup) {
        LayoutInflater factory = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With attach set to true, the inflated view is added to viewGroup.
        factory.inflate(res, viewGroup, true);
    }

    public final View getViewFromResource(int res, ViewGroup viewGroup) {
        LayoutInflater factory = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With attach set to false, viewGroup only supplies layout params, and the caller must add
        // the returned view itself.
        return factory.inflate(res, viewGroup, false);
    }

    public final View getViewFromResource(int res) {
        LayoutInflater factory = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // A null root means the layout's root layout_* attributes are ignored.
        return factory.inflate(res, null);
    }

    /**
     * Joins three two-character parts into "#RRGGBB". Each part is made of decimal digits but is
     * parsed as hex, so every channel falls within 0x00 to 0x98. For example, the parts "37", "52"
     * and "90" give #375290.
     */
    public final int generateColor() {
        String hex = "#";
        hex += generate();
        hex += generate();
        hex += generate();
        return Color.parseColor(hex);
    }

    private static String generate() {
        // v is in the range 0 to 98. A single-digit v gets a random leading digit from 0 to 8, so
        // v=7 with a leading 3 returns "37".
        int v = (new Random()).nextInt(99);
        if (v < 10) {
            String temp = "";
            temp += (new Random()).nextInt(9);
            temp += (v);
            return String.valueOf(temp);
        }
        return String.valueOf(v);
    }

    public final int parseColor(int color) {
        // color is a resource id, and the result is the resolved color int.
        return getResources().getColor(color);
    }

    public final String formatNumbers(long count) {
        // Uses float division, so 1,500,000 gives "1.5M". The K branch uses a strict greater-than,
        // so 1000 stays "1000" while 2500 gives "2.5K" and 1234 gives "1.234K".
        if (count >= 1000000) {
            return (1f * count / 1000000) + "M";
        }
        if (count > 1000) {
            return (1f * count / 1000) + "K";
        }
        return String.valueOf(count);
    }

    public final String formatPrice(double price){
        return formatPriceStatic(price);
    }

    public static String formatPriceStatic(double price){
        // Locale.US groups digits with commas and uses a period for decimals, so 1234567.5 gives
        // "1,234,567.5".
        return NumberFormat.getNumberInstance(Locale.US).format(price);
    }

    public static String formatTime(int i) {
        // Zero-pads single digits, so 5 gives "05" and 12 gives "12".
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    public final synchronized void loadImageFile(String url, ImageView imageView) {
        loadImageFile(url, imageView, 0);
    }

    public final synchronized void loadImageFile(String url, ImageView imageView, int placeholderRes) {
        try {
            // For an empty path or a file that does not exist, the placeholder is set if one was
            // given and Picasso is never called. With placeholderRes 0, the view keeps whatever
            // image it had.
            if (TextUtils.isEmpty(url) || !new File(url).exists()) {
                if (placeholderRes != 0)
                    imageView.setImageResource(placeholderRes);
                return;
            }

            // fit() waits until the ImageView has been measured and supplies the target size that
            // centerCrop needs. The same placeholder is shown while loading and on error.
            if (placeholderRes == 0)
                Picasso.get().load(new File(url)).fit().centerCrop().into(imageView);
            else
                Picasso.get().load(new File(url)).fit().centerCrop().placeholder(placeholderRes).error(placeholderRes).into(imageView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (placeholderRes != 0)
                imageView.setImageResource(placeholderRes);
        }
    }

    public final synchronized void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, 0);
    }

    public final synchronized void loadImage(String url, ImageView imageView, int placeholderRes) {
        // Each whitespace character becomes %20, so "a b.jpg" becomes "a%20b.jpg". A null url
        // passes through unchanged and is caught by the isEmpty check.
        if (url != null)
            url = url.replaceAll("\\s", "%20");
        try {
            if (TextUtils.isEmpty(url)) {
                // CENTER_CROP is set so the placeholder is drawn cropped to fill the view.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (placeholderRes != 0)
                    imageView.setImageResource(placeholderRes);
                return;
            }

            Picasso picasso;

            // For URLs containing this host, a new OkHttp client and Picasso instance are built on
            // every call. Every request they make carries the x-api-key header.
            if (url.contains("map.ir")) {
                // map.ir tiles require an API key header
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .addHeader("x-api-key", "YOUR_MAP_IR_API_KEY")
                                .build());
                    }
                }).build();

                Picasso.Builder builder = new Picasso.Builder(this);
                builder.downloader(new OkHttp3Downloader(client));
                picasso = builder.build();
            } else
                picasso = Picasso.get();
            // Rest.route runs after the client has been chosen, so the host check above sees the
            // URL before routing.
            url = Rest.route(url);

            if (placeholderRes == 0)
                picasso.load(url).fit().centerCrop().into(imageView);
            else
                picasso.load(url).fit().centerCrop().placeholder(placeholderRes).error(placeholderRes).into(imageView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // On any failure, the view falls back to the placeholder with the same scale type as
            // on the empty-url path.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (placeholderRes != 0)
                imageView.setImageResource(placeholderRes);
        }
    }

    public final void intentEmail(String mailTo) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/html");
            // Set up recipients
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
            i.putExtra(Intent.EXTRA_SUBJECT, "MarketArz");
            i.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(i, "Send Email"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentBrowse(String url) {
        try {
            if (!url.startsWith("http"))
                url = "http://" + url;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentCall(String mobile) {
        try {

            // A blank number returns without starting anything. A null number throws, and the
            // exception is caught below.
            if (mobile.trim().length() == 0) return;

            // A leading 0 is added when it is missing, so "123" becomes "0123". The check runs on
            // the untrimmed string.
            Uri call = Uri.parse("tel:" +
                    (mobile.startsWith("0") ? mobile : "0" + mobile).trim());

            startActivity(new Intent(Intent.ACTION_DIAL, call));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentSMS(String mobile) {
        try {
            if (mobile.trim().length() == 0) return;

            // Applies the same leading-zero rule as intentCall but does not trim. Uri.fromParts
            // encodes the number as the scheme-specific part of the sms: URI.
            Uri uri = Uri.fromParts("sms",
                    (mobile.startsWith("0") ? mobile : "0" + mobile), null);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentInstall(String file) {
        File toInstall = new File(file);
        if (!toInstall.exists()) return;
        try {
            toInstall.setReadable(true, false);

            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = ProviderTool.getUriForFile(this, getPackageName() + ".provider", toInstall);
            else
                uri = Uri.fromFile(toInstall);

            // If no URI could be built, nothing is started.
            if (uri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW, uri);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                // The read grant lets the installer open the content URI. setDataAndType sets the
                // URI again, this time together with the APK MIME type.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(install);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentStart(String prName) {
        try {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity. The exception that startActivity then throws is caught below.
            Intent i = getPackageManager().getLaunchIntentForPackage(prName);
            startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentShare(String content) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            // The chooser title is a fixed prefix followed by the app_name string.
            startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری " + getResources().getString(R.string.app_name)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentMap(double lat, double lng) {
        try {
            // The doubles are concatenated directly, so 35.7 and 51.4 give "geo:35.7,51.4".
            String uri = "geo:" + lat + "," + lng;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            Uri gmmIntentUri = Uri.parse(uri);
            i.setData(gmmIntentUri);
            startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final boolean isValidEmail(String target) {
        // The pattern is compiled on every call. It accepts word characters, dots and hyphens
        // before the @, then one or more labels each ending in a dot, then a final label of 2 to 4
        // letters, ignoring case.
        Pattern EMAIL_ADDRESS
                = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        return EMAIL_ADDRESS.matcher(target).matches();
    }

    public final String formatDate(Calendar calendar) {
        // MONTH is 0-based, so 1 is added. Month and day are not padded, and convert parses them
        // back into numbers.
        return formatDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDate(String date) {

        try {
            // For ISO timestamps, everything from the "T" onward is dropped, leaving only the date
            // part.
            if (date.contains("T")) {
                date = date.substring(0, date.indexOf("T"));
            }

            // With a space, only the first part is converted and split[1] is appended unchanged.
            // Any further space-separated parts are dropped.
            if (date.contains(" ")) {
                String[] split = date.split(" ");
                return convert(split[0]) + " " + split[1];
            }
            return convert(date);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If parsing fails, the input is returned, with any "T" suffix already removed.
        return date;
    }

    private static String convert(String date) {
        String[] split = null;

        // Separators are tried in this order: slash, then dash, then underscore. A string with
        // none of them yields null.
        if (date.contains("/"))
            split = date.split("/");
        else if (date.contains("-"))
            split = date.split("-");
        else if (date.contains("_"))
            split = date.split("_");
        else
            return null;

        // The parts must be in year, month, day order. Fewer than three parts throws, and
        // formatDate catches it.
        int year = toInt(split[0]);
        int month = toInt(split[1]);
        int day = toInt(split[2]);


        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is subtracted from the parsed month.
        calendar.set(year, month - 1, day);

        CalendarHelper calendarHelper = new CalendarHelper(calendar.getTimeInMillis());
        // CalendarHelper is built from the epoch milliseconds, and its year, month and day are
        // each zero-padded with formatTime.
        return formatTime(calendarHelper.getYear()) + "-" + formatTime(calendarHelper.getMonth()) + "-" + formatTime(calendarHelper.getDay());
    }

    private static int toInt(String s) {
        // Strips one leading zero before parsing, so "07" becomes 7.
        return s.startsWith("0") ? Integer.parseInt(s.substring(1)) : Integer.parseInt(s);
    }
}
