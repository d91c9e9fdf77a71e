/*
 * Holds one app's settings as read from JSON by Jackson: library list, description, develop flag,
 * service lists, rpgle, navigation and authentication sections, and free-form extra settings.
 * Unknown JSON keys are ignored. Plain getters and setters expose each field with no checks and no
 * copying.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.model.Rpgle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfiguration {

	/**
	 * The three list fields start as empty lists, so JSON without these keys yields empty lists
	 * rather than null.
	 */
	@JsonProperty("libs")
	private List<String> libs = new ArrayList<>();
	@JsonProperty("description")
	private String description;
	/**
	 * Defaults to false when the key is absent.
	 */
	@JsonProperty("develop")
	private boolean develop = false;
	@JsonProperty("serviceWhitelist")
	private List<String> serviceWhitelist = new ArrayList<>();
	@JsonProperty("publicServices")
	private List<String> publicServices = new ArrayList<>();
	/**
	 * The object-valued sections, description and otherConfigs stay null when their key is absent,
	 * so callers must handle null.
	 */
	@JsonProperty("rpgle")
	private Rpgle rpgle;
	@JsonProperty("navigation")
	private AppNavigationConfiguration navigation;
	@JsonProperty("authentication")
	private AppAuthenticationConfiguration authentication;
	/**
	 * Arbitrary string key/value pairs with no fixed meaning inside this class.
	 */
	@JsonProperty("otherConfigs")
	private Map<String, String> otherConfigs;

	public List<String> getServiceWhitelist() {
		return serviceWhitelist;
	}

	public void setServiceWhitelist(List<String> serviceWhitelist) {
		this.serviceWhitelist = serviceWhitelist;
	}

	public List<String> getLibs() {
		return libs;
	}

	public void setLibs(List<String> libs) {
		this.libs = libs;
	}

	public boolean isDevelop() {
		return develop;
	}

	public void setDevelop(boolean develop) {
		this.develop = develop;
	}

	public Rpgle getRpgle() {
		return rpgle;
	}

	public void setRpgle(Rpgle rpgle) {
		this.rpgle = rpgle;
	}

	public AppNavigationConfiguration getNavigation() {
		return navigation;
	}

	public void setNavigation(AppNavigationConfiguration navigation) {
		this.navigation = navigation;
	}

	public void setAuthentication(AppAuthenticationConfiguration configuration) {
		authentication = configuration;
	}

	public AppAuthenticationConfiguration getAuthentication() {
		return authentication;
	}

    public Map<String, String> getOtherConfigs() {
        return otherConfigs;
    }

    public void setOtherConfigs(Map<String, String> otherConfigs) {
        this.otherConfigs = otherConfigs;
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getPublicServices() {
		return publicServices;
	}

	public void setPublicServices(List<String> publicServices) {
		this.publicServices = publicServices;
	}
}
