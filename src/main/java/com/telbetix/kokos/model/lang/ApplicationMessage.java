/*
 * Gives each message constant one dotted key under app.materialized, and getPath returns that key
 * for the LanguageMessageProvider lookup of the text. The enum holds only keys, so a new message
 * needs both a constant here and an entry with the same path in the texts.
 */
package com.telbetix.kokos.model.lang;

import com.telbetix.kokos.sdk.model.lang.LanguageMessageProvider;

/**
 * Message keys of the materialized funs (KS_194_06); the texts are in lang/messages.properties.
 */
public enum ApplicationMessage implements LanguageMessageProvider {
    /**
     * Renaming a constant leaves the lookup intact, but changing a path string breaks the match
     * with its text unless both change together.
     */
    COLUMN_STATUS("app.materialized.columnStatus"),
    COLUMN_LAST_EXECUTION("app.materialized.columnLastExecution"),
    COLUMN_DELETE("app.materialized.columnDelete"),
    COLUMN_RERUN("app.materialized.columnRerun"),
    COLUMN_DETAIL("app.materialized.columnDetail"),
    COLUMN_ERROR_MESSAGE("app.materialized.columnErrorMessage"),
    INPUT_ERROR("app.materialized.inputError"),
    STOP_FUN("app.materialized.stopFun"),
    REFRESH_FUN("app.materialized.refreshFun"),
    JOB_STARTED("app.materialized.jobStarted"),
    JOB_FAILED_WITH_ERROR("app.materialized.jobFailedWithError"),
    JOB_COMPLETED("app.materialized.jobCompleted"),
    JOB_FAILED("app.materialized.jobFailed"),
    EXECUTE_FUN("app.materialized.executeFun"),
    JOB_NOT_EXECUTED("app.materialized.jobNotExecuted"),
    JOB_RUNNING("app.materialized.jobRunning"),
    DATA_READY("app.materialized.dataReady"),
    RE_RUN_FUN("app.materialized.reRunFun"),
    JOB_COMPLETED_AT("app.materialized.jobCompletedAt"),
    JOB_UNKNOWN_STATUS("app.materialized.jobUnknownStatus"),
    NO_JOB_RUNNING("app.materialized.noJobRunning"),
    IMPOSSIBLE_TERMINATE_JOB("app.materialized.impossibleTerminateJob"),
    JOB_TERMINATED("app.materialized.jobTerminated"),
    JOB_INTERRUPTED("app.materialized.jobInterrupted"),
    GENERIC_ERROR("app.materialized.genericError");

    /**
     * Set once per constant and final, so a constant always resolves to the same key.
     */
    private final String path;

    ApplicationMessage(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
