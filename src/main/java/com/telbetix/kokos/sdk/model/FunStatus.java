/*
 * The three states a fun run can report: running, completed or failed.
 */
package com.telbetix.kokos.sdk.model;

public enum FunStatus {
    RUNNING,
    COMPLETED,
    FAILED
}
