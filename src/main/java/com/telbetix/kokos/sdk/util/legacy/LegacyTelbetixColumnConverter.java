package com.telbetix.kokos.sdk.util.legacy;

import java.util.Locale;

public final class LegacyTelbetixColumnConverter {

    private LegacyTelbetixColumnConverter() {
    }

    /**
     * Legacy column I/O flag: I (input) or O (output), or the shape of a pseudo-static column,
     * which is editable.
     */
    public enum LegacyTelbetixColumnIO {
        I(true, null),
        O(false, null),
        CHK(true, "CHK"),
        CMB(true, "CMB"),
        RAD(true, "RAD"),
        ACP(true, "ACP");

        private final boolean editable;
        private final String shape;

        LegacyTelbetixColumnIO(boolean editable, String shape) {
            this.editable = editable;
            this.shape = shape;
        }

        /**
         * Case-insensitive and trimmed; null for a null or unknown code.
         */
        public static LegacyTelbetixColumnIO fromLegacyCode(String code) {
            if (code == null) {
                return null;
            }
            String c = code.trim().toUpperCase(Locale.ROOT);
            for (LegacyTelbetixColumnIO io : values()) {
                if (io.name().equals(c)) {
                    return io;
                }
            }
            return null;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getShape() {
            return shape;
        }
    }
}
