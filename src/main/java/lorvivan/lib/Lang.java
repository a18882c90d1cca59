/*
 * Enum giving each dialog button and prompt its text in two languages: each constant stores an
 * English and a Persian string, and toString picks one when called, so the result follows the
 * application language at the time the text is built, not when the enum loads.
 */
package lorvivan.lib;

import androidx.annotation.NonNull;

/**
 * Localized texts for dialogs, messages etc.
 */
public enum Lang {

    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_OK("OK", "خُب"),
    DIALOG_SET("SET", "تایید"),
    DIALOG_CONTINUE("CONTINUE", "ادامه"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    DIALOG_REMOVE("EXCLUDE", "حذف"),
    EXIT("Are you sure to exit the application?", "آیا از برنامه خارج میشوید؟"),
    EXIT_ACCEPT("yes, Exit", "بله، خارج میشوم"),
    SETTING("Settings", "تنظیمات"),
    RE_CHECK("re-check", "تلاش مجدد"),
    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment", "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing", "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید.");

    /**
     * Set only by the constructor; neither field has a setter.
     */
    private String en;
    private String fa;

    Lang(String en, String fa) {
        this.en = en;
        this.fa = fa;
    }

    /**
     * Return the en text when the application language is EN,
     * otherwise the fa text
     */
    @NonNull
    @Override
    public String toString() {
        // Only Language.EN selects the English text; any other value returned by getLanguage falls
        // through to the Persian text.
        return BaseApplication.getLanguage() == BaseApplication.Language.EN ? en : fa;
    }
}
