package com.telbetix.kokos.sdk.util.mapper;

import com.telbetix.kokos.sdk.model.App;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.model.Rpgle;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.dto.AppDTO;
import com.telbetix.kokos.sdk.model.dto.PropertiesAppDTO;
import com.telbetix.kokos.sdk.model.dto.RegistryDTO;
import com.telbetix.kokos.sdk.model.dto.RpgleDTO;
import com.telbetix.kokos.sdk.model.dto.SourceLibraryDTO;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map {@link PropertiesAppDTO} and {@link AppDTO Kokos Application DTO} to
 * {@link App Kokos Application entity}
 */
public class AppMapper {
	private AppMapper() {
	}

	/**
	 * Map a {@link PropertiesAppDTO} to a {@link App}, setting the develop flag,
	 * the rpgle configuration (if present) and the
	 * {@link App#setLibraries(java.util.LinkedHashMap) libraries}
	 * 
	 * @param dto the Kokos Application Properties DTO
	 * @return the Kokos Application
	 */
	public static App fromDTO(PropertiesAppDTO dto) {
		App app = new App();
		// The flag is true only when the key exists and its value is exactly "true"; any other
		// text, including "TRUE", yields false.
		app.setDevelop(dto.getAppConfigProperties().containsKey("develop")
				&& dto.getAppConfigProperties().get("develop").equals("true"));

		// Without this key the app keeps no Rpgle at all, so callers must handle a null Rpgle, as
		// toDTO and toPropertiesDTO do.
		if (dto.getAppConfigProperties().containsKey("rpgle.basePathFunStatistic")) {
			Rpgle rpgleConfig = new Rpgle();
			rpgleConfig.setBasePathFunStatistics(dto.getAppConfigProperties().get("rpgle.basePathFunStatistic"));
			app.setRpgle(rpgleConfig);
		}

		// A LinkedHashMap keeps the libraries in the order the properties map iterates them, so
		// that order must be preserved if lookup order matters.
		LinkedHashMap<String, SourceLibrary> libs = new LinkedHashMap<>();
		dto.getLibsProperties().forEach((k, v) -> {
			SourceLibrary lib = new SourceLibrary();
			// Each value is read as a filesystem path; a string that is not a valid path makes
			// Paths.get throw InvalidPathException.
			lib.setPath(Paths.get(v));
			libs.put(k, lib);
		});
		app.setLibraries(libs);
		return app;
	}

	/**
	 * Map a {@link AppDTO} to a {@link App}
	 * 
	 * @param dto the Kokos Application DTO
	 * 
	 * @return the Kokos Application entity
	 */
	public static App fromDTO(AppDTO dto) {
		// Unlike the properties overload, this one expects registry and rpgle to be present in the
		// DTO and reads them without null checks.
		App app = new App();
		app.setDevelop(dto.getDevelop());
		LinkedHashMap<String, SourceLibrary> libs = new LinkedHashMap<>();
		dto.getLibraries().forEach((k, v) -> {
			SourceLibrary lib = new SourceLibrary();
			lib.setPath(Paths.get(v.getPath()));
			libs.put(k, lib);
		});
		app.setLibraries(libs);

		// The registry collections are assigned, not copied, so entity and DTO share the same
		// instances.
		Registry registry = new Registry();
		registry.setHandlers(dto.getRegistry().getHandlers());
		registry.setServices(dto.getRegistry().getServices());
		registry.setEntities(dto.getRegistry().getEntities());
		registry.setAliases(dto.getRegistry().getAliases());
		registry.setAuthorizations(dto.getRegistry().getAuthorizations());
		registry.setDefaultHandler(dto.getRegistry().getDefaultHandler());
		registry.setRpgProgramsAliases(dto.getRegistry().getRpgProgramsAliases());

		app.setRegistry(registry);

		Rpgle rpgle = new Rpgle();
		rpgle.setBasePathFunStatistics(dto.getRpgle().getBasePathFunStatistics());
		app.setRpgle(rpgle);
		return app;
	}

	/**
	 * Map a {@link App} to a {@link AppDTO}
	 * 
	 * @param app the Kokos Application entity
	 * 
	 * @return the Kokos Application DTO
	 */
	public static AppDTO toDTO(App app) {
		// Registry is read without a null check, while Rpgle may be null and then yields an empty
		// RpgleDTO.
		AppDTO dto = new AppDTO();
		dto.setDevelop(app.getDevelop());
		LinkedHashMap<String, SourceLibraryDTO> libs = new LinkedHashMap<>();
		app.getLibraries().forEach((k, v) -> {
			SourceLibraryDTO lib = new SourceLibraryDTO();
			lib.setPath(v.getPath().toString());
			libs.put(k, lib);
		});
		dto.setLibraries(libs);

		RegistryDTO registry = new RegistryDTO();
		registry.setHandlers(app.getRegistry().getHandlers());
		registry.setServices(app.getRegistry().getServices());
		registry.setEntities(app.getRegistry().getEntities());
		registry.setAliases(app.getRegistry().getAliases());
		registry.setAuthorizations(app.getRegistry().getAuthorizations());
		registry.setDefaultHandler(app.getRegistry().getDefaultHandler());
		registry.setRpgProgramsAliases(app.getRegistry().getRpgProgramsAliases());
		dto.setRegistry(registry);

		RpgleDTO rpgleDTO = new RpgleDTO();
		if (app.getRpgle() != null) {
		    rpgleDTO.setBasePathFunStatistics(app.getRpgle().getBasePathFunStatistics());
		}

		dto.setRpgle(rpgleDTO);
		return dto;
	}

	/**
	 * Map a {@link App} to a {@link PropertiesAppDTO}
	 * 
	 * @param app the Kokos Application entity
	 * 
	 * @return the Kokos Application Properties DTO
	 */
	public static PropertiesAppDTO toPropertiesDTO(App app) {
		PropertiesAppDTO dto = new PropertiesAppDTO();

		// A null Rpgle still writes the "rpgle.basePathFunStatistic" key with a null value, so the
		// key is present even when no path is set.
		Map<String, String> appConfig = new HashMap<>();
		appConfig.put("develop", app.getDevelop() ? "true" : "false");
		appConfig.put("rpgle.basePathFunStatistic", app.getRpgle() != null ? app.getRpgle().getBasePathFunStatistics() : null);

		// Library order is kept so that reading the properties back with fromDTO rebuilds the same
		// order.
		Map<String, String> libs = new LinkedHashMap<>();
		app.getLibraries().forEach((k, v) -> {
			libs.put(k, v.getPath().toString());
		});

		dto.setAppConfigProperties(appConfig);
		dto.setLibsProperties(libs);

		return dto;
	}
}
