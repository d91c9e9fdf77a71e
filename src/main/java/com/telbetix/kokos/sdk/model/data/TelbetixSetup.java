package com.telbetix.kokos.sdk.model.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TelbetixSetup {

    /**
     * Option maps keyed by component code, e.g. "StopOnErr" to "Yes".
     */
    private Map<String, List<Map<String, String>>> options = new LinkedHashMap<>();

    public Map<String, List<Map<String, String>>> getOptions() {
        return options;
    }

    public void setOptions(Map<String, List<Map<String, String>>> options) {
        this.options = options;
    }
}
