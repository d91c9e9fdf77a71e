package com.telbetix.kokos.sdk.model.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telbetix.kokos.sdk.util.DataSourceDeserializer;

/**
 * A configured data source; its "type" property picks the subclass. Subclasses must opt out of the
 * inherited deserializer, or reading them recurses forever.
 */
@JsonDeserialize(using = DataSourceDeserializer.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class DataSource {

    private DataSourceType type;

    public DataSourceType getType() {
        return type;
    }

    public void setType(DataSourceType type) {
        this.type = type;
    }
}
