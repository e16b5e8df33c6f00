/*
 * Maps between the app's language settings and Java locales: it derives a language code from the
 * default locale, applies a language chosen by display name to the default locale and the
 * context's resources, and reports the system's region code.
 */
package com.obvovan.diagnosis.gt.ui.generic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppInfo {

    private static final String STR_EMPTY = "";

    private static final String COUNTRY_EN = "en";
    private static final String COUNTRY_ZH = "zh-Hans";
    public static final String COUNTRY_JP = "ja";
    private static final String COUNTRY_IT = "it";
    private static final String COUNTRY_DE = "de";
    private static final String COUNTRY_FR = "fr";
    private static final String COUNTRY_ES = "es";
    private static final String COUNTRY_VI = "vi";

    /**
     * The default locale's string is tested in order and the first match wins; for example ja_JP
     * returns "ja", fr_CA matches CANADA_FRENCH and returns "fr", and zh_TW, a bare "ja" or en_GB
     * fall through to "en".
     */
    public static String getCountry() {
        String language = Locale.getDefault().toString();
        if(language == null) {
            return COUNTRY_EN;
        } else {
            // Because contains is used, a string such as "zh_CN_#Hans" also maps to "zh-Hans".
            if(language.contains("zh_CN")) {
                return COUNTRY_ZH;
            } else if (Locale.getDefault().equals(Locale.JAPAN)){
                return COUNTRY_JP;
            } else if (language.contains("it_IT")) {
                return COUNTRY_IT;
            } else if (language.contains("de_DE")) {
                return COUNTRY_DE;
            } else if (Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.CANADA_FRENCH)) {
                return COUNTRY_FR;
            } else if (language.contains("es_ES") || language.contains("es_US")) {
                return COUNTRY_ES;
            } else if (language.contains("vi_VN")) {
                return COUNTRY_VI;
            } else {
                return COUNTRY_EN;
            }
        }
    }

    /**
     * Null or empty input changes nothing, and each display name, including the two written as
     * Unicode escapes, picks a fixed locale, while an unknown name keeps the current default but
     * still rewrites the configuration.
     */
    public static void setLanguage(Context context, String language) {
        if (language != null && !language.equals(STR_EMPTY)) {
            Locale locale;
            switch(language) {
                case "\u7b80\u4f53\u4e2d\u6587":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "\u65e5\u672c\u8a9e":
                    locale = Locale.JAPAN;
                    break;
                case "English":
                    locale = Locale.US;
                    break;
                case "Italiano":
                    locale = Locale.ITALY;
                    break;
                case "Deutsch":
                    locale = Locale.GERMANY;
                    break;
                case "Français":
                    locale = Locale.FRANCE;
                    break;
                case "Español":
                    locale = new Locale("es", "ES");
                    break;
                case "Tiếng Việt":
                    locale = new Locale("vi", "VN");
                    break;
                default:
                    locale = Locale.getDefault();
                    break;
            }
            // The JVM default and the given context's resources both change, so getCountry and
            // later resource lookups through that context follow the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);

        }
    }

    /**
     * The country comes from the system Resources configuration rather than from a given context,
     * for example "JP" for ja_JP.
     */
    public static String getOSRegion() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.locale.getCountry();
    }
}
