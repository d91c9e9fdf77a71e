package com.telbetix.kokos.sdk.model.lang;

/**
 * A message key: its path names the text in the language resources.
 */
public interface LanguageMessageProvider {
    String getPath();
}
