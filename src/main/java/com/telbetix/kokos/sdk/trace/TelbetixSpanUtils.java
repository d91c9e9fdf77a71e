package com.telbetix.kokos.sdk.trace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TelbetixSpanUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixSpanUtils.class);
    /**
     * Maximum length of a baggage entry, kept small because baggage travels in HTTP headers.
     **/
    private static final int BAGGAGE_ENTRY_MAX_LENGTH = 1024;
    private static final String TRUNCATED_BAGGAGE_ENTRY_SUFFIX = "...[data truncated]";

    /**
     * Truncates a string to 1024 characters to avoid overloading HTTP headers.
     *
     * @param fullBaggageEntry The original string to be truncated.
     * @return The truncated string, or the original string if it's already within the limit.
     */
     public static String truncateBaggageEntry(String fullBaggageEntry) {
        if (fullBaggageEntry != null && fullBaggageEntry.length() > BAGGAGE_ENTRY_MAX_LENGTH) {
            LOGGER.info("truncated baggage entry due to possible HTTP headers size limit");
            // A 2000-character value becomes the first 1024 characters plus the 19-character
            // suffix, 1043 in total.
            return fullBaggageEntry.substring(0, BAGGAGE_ENTRY_MAX_LENGTH) + TRUNCATED_BAGGAGE_ENTRY_SUFFIX;
        }
        return fullBaggageEntry;
    }
}
