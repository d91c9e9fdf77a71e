package com.telbetix.kokos.sdk.util.mapper;

import com.telbetix.kokos.sdk.model.BatchContext;
import com.telbetix.kokos.sdk.model.dto.BatchContextDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts a batch context between its entity, its DTO and a flat string map that uses the three
 * keys below.
 */
public final class BatchContextMapper {

    private BatchContextMapper() {
    }

    private static final String BATCH_JOB_ID_KEY = "batchJobId";
    private static final String SCHEDULED_JOB_ID_KEY = "scheduledJobId";
    private static final String PROGRESS_KEY = "progress";

    /**
     * Map {@link BatchContextDTO} to {@link BatchContext}
     * 
     * @param dto Batch Context DTO
     * 
     * @return Batch Context entity
     */
    public static BatchContext fromDTO(BatchContextDTO dto) {
	return new BatchContext(dto.getBatchJobId(), dto.getScheduledJobId(), dto.getProgress());
    }

    /**
     * Map a {@link Map} of {@link String} - {@link String} to {@link BatchContext}
     * 
     * @param properties properties to map
     * 
     * @return {@link BatchContext}
     */
    public static BatchContext fromDTO(Map<String, String> properties) {
	// A null map gives an empty context rather than failing.
	BatchContext context = new BatchContext();
	if (properties != null) {
	    context.setBatchJobId(properties.get(BATCH_JOB_ID_KEY));
	    context.setScheduledJobId(properties.get(SCHEDULED_JOB_ID_KEY));
	    // A missing or empty progress leaves the default; a non-numeric value makes
	    // Integer.parseInt throw NumberFormatException, which is not caught.
	    if (properties.containsKey(PROGRESS_KEY) && !properties.get(PROGRESS_KEY).isEmpty()) {
		context.setProgress(Integer.parseInt(properties.get(PROGRESS_KEY)));
	    }
	}
	return context;
    }

    /**
     * Map {@link BatchContext} to {@link BatchContextDTO}
     * 
     * @param context Batch Context entity
     * 
     * @return a {@link BatchContextDTO Batch Context DTO}
     */
    public static BatchContextDTO toDTO(BatchContext context) {
	return new BatchContextDTO(context.getBatchJobId(), context.getScheduledJobId(), context.getProgress());
    }

    /**
     * Map {@link BatchContext} to {@link Map} of {@link String} - {@link String}
     * 
     * @param context Batch Context entity
     * 
     * @return a {@link Map} of {@link String} - {@link String}
     */
    public static Map<String, String> toPropertiesDTO(BatchContext context) {
	Map<String, String> batchProperties = new HashMap<>();
	batchProperties.put(BATCH_JOB_ID_KEY, context.getBatchJobId());
	batchProperties.put(SCHEDULED_JOB_ID_KEY, context.getScheduledJobId());
	// Progress is always written, so a context read with no progress writes its default value, for
	// example "0" if that is the default.
	batchProperties.put(PROGRESS_KEY, Integer.toString(context.getProgress()));

	return batchProperties;
    }
}
