/*
 * The eight kinds of data source that a DataSource records in its type field.
 */
package com.telbetix.kokos.sdk.model.datasource;

public enum DataSourceType {
    RELATIONAL_DATABASE,
    DOCUMENT_DATABASE,
    KEY_VALUE_DATABASE,
    AS400_LIBRARIES,
    WEB_SERVICE,
    SERVICE,
    PROGRAM,
    ODATA_SERVICE
}
