/*
 * Jackson-mapped navigation switches for an app. Each switch is true unless the JSON sets it
 * false, and unknown keys are ignored.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppNavigationConfiguration {

	@JsonProperty("useTooltip")
	private boolean useTooltip = true;

	@JsonProperty("useToolbarState")
	private boolean useToolbarState = true;

	@JsonProperty("useAdditionalColumns")
	private boolean useAdditionalColumns = true;

	/**
	 * These accessors drop the is/get prefix, so the JSON property names come from the field
	 * annotations rather than from bean naming.
	 */
	public boolean useTooltip() {
		return useTooltip;
	}

	public void setUseTooltip(boolean useTooltip) {
		this.useTooltip = useTooltip;
	}

	public boolean useToolbarState() {
		return useToolbarState;
	}

	public void setUseToolbarState(boolean useToolbarState) {
		this.useToolbarState = useToolbarState;
	}

	public boolean useAdditionalColumns() {
		return useAdditionalColumns;
	}

	public void setUseAdditionalColumns(boolean useAdditionalColumns) {
		this.useAdditionalColumns = useAdditionalColumns;
	}
}
