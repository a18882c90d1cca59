package lorvivan.lib;

/**
 * Base application holding the language of the texts
 */
public class BaseApplication extends android.app.Application {

    public enum Language {
        FA, EN
    }

    /**
     * The application is written for Persian users
     */
    private static Language language = Language.FA;

    public static Language getLanguage() {
        return language;
    }
}
