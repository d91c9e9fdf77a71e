package com.telbetix.kokos.sdk.util.exception;

import com.telbetix.kokos.sdk.model.lang.Language;
import com.telbetix.kokos.sdk.model.lang.LanguageMessageProvider;

/**
 * Exception whose message is resolved through a {@link LanguageMessageProvider} key.
 */
public class LocalizableException extends IllegalArgumentException {

    private final LanguageMessageProvider messageKey;
    private final Object[] args;
    private final Language language;

    public LocalizableException(LanguageMessageProvider messageKey, Object... args) {
        this(null, messageKey, args);
    }

    /**
     * @param language optional; when null the exception carries a fallback message built from the key. Use getLocalizedMessage(Language) to resolve it in another language.
     * @param messageKey message key
     * @param args optional arguments for translation placeholders
     */
    public LocalizableException(Language language, LanguageMessageProvider messageKey, Object... args) {
        // The message is fixed at construction; with no language it is the key path plus the
        // arguments, e.g. "util.x: a, null".
        super(language != null ? language.translate(messageKey, args) : buildFallbackMessage(messageKey, args));
        this.language = language;
        this.messageKey = messageKey;
        this.args = args;
    }

    /** Returns the message resolved for the given language, or the default message when language or key is null. */
    public String getLocalizedMessage(Language language) {
        // A null key always falls back to the construction-time message, even when a language is
        // given.
        if (language != null && messageKey != null) {
            return language.translate(messageKey, args);
        }
        return getMessage();
    }

    public LanguageMessageProvider getMessageKey() {
        return messageKey;
    }

    /**
     * The array is returned as passed in, so changes by callers are visible to later translations.
     */
    public Object[] getArgs() {
        return args;
    }

    private static String buildFallbackMessage(LanguageMessageProvider messageKey, Object[] args) {
        if (messageKey == null) {
            // A null key yields a fixed message, with any arguments dropped.
            return "Unknown error";
        }
        var message = messageKey.getPath();
        if (args != null && args.length > 0) {
            message += ": " + String.join(", ", toStringArray(args));
        }
        return message;
    }

    private static String[] toStringArray(Object[] objects) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Null arguments become the literal "null" so String.join still accepts the array.
            strings[i] = objects[i] != null ? objects[i].toString() : "null";
        }
        return strings;
    }
}
