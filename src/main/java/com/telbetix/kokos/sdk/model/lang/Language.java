package com.telbetix.kokos.sdk.model.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates message keys with the bundled resource {@code lang/messages}; {0}-style placeholders
 * take the arguments. An unknown key answers its own path.
 */
public class Language {

    private static final Language DEFAULT = new Language(Locale.ENGLISH);

    private final Locale locale;
    private final ResourceBundle bundle;

    public Language(Locale locale) {
        this.locale = locale;
        this.bundle = ResourceBundle.getBundle("lang.messages", locale);
    }

    /**
     * English.
     */
    public static Language getDefault() {
        return DEFAULT;
    }

    public String translate(LanguageMessageProvider key, Object... args) {
        String text;
        try {
            text = bundle.getString(key.getPath());
        } catch (MissingResourceException e) {
            return key.getPath();
        }
        return new MessageFormat(text, locale).format(args);
    }
}
