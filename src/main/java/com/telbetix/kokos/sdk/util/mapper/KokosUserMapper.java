package com.telbetix.kokos.sdk.util.mapper;

import com.telbetix.kokos.sdk.model.KokosUser;
import com.telbetix.kokos.sdk.model.dto.KokosUserDTO;
import com.telbetix.kokos.sdk.model.dto.PropertiesKokosUserDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Map {@link KokosUserDTO}, {@link KokosUser Kokos User entity} and
 * {@link PropertiesKokosUserDTO}
 */
public final class KokosUserMapper {

	private KokosUserMapper() {
	}

	/**
	 * Map a {@link KokosUser} to a {@link KokosUserDTO}
	 * 
	 * @param user the Kokos User entity
	 * @return the Kokos User DTO
	 */
	public static KokosUserDTO toDTO(KokosUser user) {
		// Null in gives null out, unlike toPropertiesDTO, which needs a non-null user.
		if (user == null) {
			return null;
		}
		KokosUserDTO dto = new KokosUserDTO();
		dto.setSessionId(user.getSessionId());
		dto.setUsername(user.getUsername());
		dto.setApp(user.getApp());
		dto.setDevice(user.getDevice());
		dto.setEnvKey(user.getEnvKey());
		dto.setExpiresAt(user.getExpiresAt());
		// The properties map is passed by reference, so entity and DTO share it.
		dto.setProperties(user.getProperties());
		return dto;
	}

	/**
	 * {@link PropertiesKokosUserDTO} does not have a unique structure but it is
	 * composed by both a basic authentication properties {@link Map} and an
	 * additional properties {@link Map}, this method map a {@link KokosUser} to a
	 * {@link PropertiesKokosUserDTO},split the user properties for auth basic
	 * properties and auth additional properties.
	 * 
	 * @param user the Kokos User entity
	 * @return a {@link PropertiesKokosUserDTO}
	 */
	public static PropertiesKokosUserDTO toPropertiesDTO(KokosUser user) {
		PropertiesKokosUserDTO dto = new PropertiesKokosUserDTO();
		Map<String, String> authProps = new HashMap<>();
		authProps.put("sessionId", user.getSessionId());
		authProps.put("username", user.getUsername());
		authProps.put("app", user.getApp());
		authProps.put("device", user.getDevice());
		authProps.put("envKey", user.getEnvKey());
		// expiresAt is always written as a decimal string, so the parse in fromDTO can read it
		// back.
		authProps.put("expiresAt", Long.toString(user.getExpiresAt()));
		dto.setAuthProperties(authProps);
		dto.setAuthAdditionalProperties(user.getProperties());
		return dto;
	}

	/**
	 * Map a {@link KokosUserDTO} to a {@link KokosUser}
	 * 
	 * @param dto the Kokos User DTO
	 * @return the Kokos User entity
	 */
	public static KokosUser fromDTO(KokosUserDTO dto) {
		if (dto == null) {
			return null;
		}

		KokosUser user = new KokosUser();
		user.setSessionId(dto.getSessionId());
		user.setUsername(dto.getUsername());
		user.setApp(dto.getApp());
		user.setDevice(dto.getDevice());
		user.setEnvKey(dto.getEnvKey());
		user.setExpiresAt(dto.getExpiresAt());
		user.setProperties(dto.getProperties());
		return user;
	}

	/**
	 * Map a {@link PropertiesKokosUserDTO} to a {@link KokosUser}
	 * 
	 * @param properties the {@link PropertiesKokosUserDTO}
	 * @return the Kokos User entity
	 */
	public static KokosUser fromDTO(PropertiesKokosUserDTO properties) {
		KokosUser user = new KokosUser();

		// Only keys that are present are applied; an absent key leaves the user's default value.
		if (properties.getAuthProperties() != null) {
			if (properties.getAuthProperties().containsKey("sessionId")) {
				user.setSessionId(properties.getAuthProperties().get("sessionId"));
			}

			if (properties.getAuthProperties().containsKey("username")) {
				user.setUsername(properties.getAuthProperties().get("username"));
			}

			if (properties.getAuthProperties().containsKey("app")) {
				user.setApp(properties.getAuthProperties().get("app"));
			}

			if (properties.getAuthProperties().containsKey("device")) {
				user.setDevice(properties.getAuthProperties().get("device"));
			}

			if (properties.getAuthProperties().containsKey("envKey")) {
				user.setEnvKey(properties.getAuthProperties().get("envKey"));
			}

			// An empty expiresAt is skipped before parsing, so it is treated like a missing key.
			if (properties.getAuthProperties().containsKey("expiresAt")
					&& !properties.getAuthProperties().get("expiresAt").isEmpty()) {
				try {
					user.setExpiresAt(Long.parseLong(properties.getAuthProperties().get("expiresAt")));
				} catch (NumberFormatException e) {
					// an invalid value leaves expiresAt unset
				}
			}

		}

		// This runs even when the auth properties are null, and the map is assigned as is, so it
		// may be null.
		user.setProperties(properties.getAuthAdditionalProperties());

		return user;
	}
}
