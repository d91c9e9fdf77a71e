package com.telbetix.kokos.sdk.util;

public final class FunBuilder {

    private FunBuilder() {
    }

    /**
     * Fills a FunHelper template with String.format.
     */
    public static String buildAsString(String template, String... args) {
        return String.format(template, (Object[]) args);
    }
}
