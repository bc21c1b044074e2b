// Stand-in for ML Kit's TranslateLanguage: the language codes on-device translation covers.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class TranslateLanguage {
    private static final Set<String> CODES = new HashSet<>(Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et", "fa",
            "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn",
            "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq",
            "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

    private TranslateLanguage() {}

    /** The translation language of a BCP-47 tag, or null when there is none. */
    public static String fromLanguageTag(String tag) {
        String code = Locale.forLanguageTag(tag).getLanguage();
        return CODES.contains(code) ? code : null;
    }
}
