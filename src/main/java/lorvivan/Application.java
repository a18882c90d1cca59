package lorvivan;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import lorvivan.lib.BaseApplication;

/**
 * Application of both flavours; views inflated in the activities get the application font
 */
public class Application extends BaseApplication {

    /**
     * @return true in the specialist ("ostad") flavour, false in the customer one
     */
    public static boolean isOstad() {
        return "ostad".equals(BuildConfig.FLAVOR);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/font.ttf")
                        .setFontAttrId(io.github.inflationx.calligraphy3.R.attr.fontPath)
                        .build()))
                .build());
    }
}
