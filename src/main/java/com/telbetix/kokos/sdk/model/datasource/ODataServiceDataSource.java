/*
 * Adds no fields to DataSource and is read with Jackson's default deserializer, not the inherited
 * one.
 */
package com.telbetix.kokos.sdk.model.datasource;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = JsonDeserializer.None.class)
public class ODataServiceDataSource extends DataSource {
}
