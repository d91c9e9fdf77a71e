/*
 * Holds the batch job id, the scheduled job id and a progress value. The constructors chain, so
 * the two-id form leaves progress at 0 and the no-argument form leaves both ids null.
 */
package com.telbetix.kokos.sdk.model;

/**
 * Batch run a fun belongs to; a null or empty batchJobId means the fun is not part of a batch.
 */
public class BatchContext {

    private String batchJobId;
    private String scheduledJobId;
    /**
     * Starts at 0; setProgress and the constructor store any int as given.
     */
    private int progress;

    public BatchContext() {
    }

    public BatchContext(String batchJobId, String scheduledJobId) {
        this.batchJobId = batchJobId;
        this.scheduledJobId = scheduledJobId;
    }

    public BatchContext(String batchJobId, String scheduledJobId, int progress) {
        // Reuses the two-argument constructor so both paths set the ids the same way.
        this(batchJobId, scheduledJobId);
        this.progress = progress;
    }

    public String getBatchJobId() {
        return batchJobId;
    }

    public void setBatchJobId(String batchJobId) {
        this.batchJobId = batchJobId;
    }

    public String getScheduledJobId() {
        return scheduledJobId;
    }

    public void setScheduledJobId(String scheduledJobId) {
        this.scheduledJobId = scheduledJobId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
