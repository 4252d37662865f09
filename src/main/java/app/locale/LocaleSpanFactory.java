package app.locale;

import android.os.LocaleList;
import android.text.style.LocaleSpan;

/**
 * Creates LocaleSpan objects.
 */
public final class LocaleSpanFactory {
    /**
     * Creates a LocaleSpan for the given locales.
     * @param localeList the locales of the text
     * @return the span
     */
    public static LocaleSpan createLocaleSpan(LocaleList localeList) {
        // This LocaleList constructor exists only on Android API 24 and later.
        return new LocaleSpan(localeList);
    }
}
