package app.locale;

import android.os.LocaleList;
import android.text.style.LocaleSpan;

/**
 * LocaleSpanFactory 类用于创建 LocaleSpan 对象
 */
public final class LocaleSpanFactory {
    /**
     * 创建 LocaleSpan 对象
     * @param localeList 本地化列表
     * @return LocaleSpan 对象
     */
    public static LocaleSpan createLocaleSpan(LocaleList localeList) {
        // This LocaleList constructor exists only on Android API 24 and later.
        return new LocaleSpan(localeList);
    }
}
