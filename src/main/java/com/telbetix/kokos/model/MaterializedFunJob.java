/*
 * Holds one materialized fun job as a plain record: a no-argument constructor, a getter and setter
 * per field, and a constructor that fills the identity fields while leaving result, errorMessage
 * and lastExecution null. MaterializedFunDAO stores each job as one document, upserting and
 * deleting by jobKey and sorting a user's jobs by lastExecution.
 */
package com.telbetix.kokos.model;

import com.telbetix.kokos.sdk.model.FunStatus;

import java.time.LocalDateTime;

/**
 * A materialized fun run by KS_194_06 and its stored result, keyed by job key.
 */
public class MaterializedFunJob {

    /**
     * The key MaterializedFunDAO matches to find, replace or delete the job, and the key the row
     * batches of its result share; saving a second job with the same key overwrites the first.
     */
    private String jobKey;
    private String fun;
    private FunStatus status;
    private String user;
    private String con;
    private String app;
    /** The result's JSON. */
    private String result;
    private String errorMessage;
    /**
     * Null until set; the per-user job list sorts on it, latest first.
     */
    private LocalDateTime lastExecution;

    public MaterializedFunJob() {
    }

    public MaterializedFunJob(String jobKey, String fun, FunStatus status, String user, String con, String app) {
        this.jobKey = jobKey;
        this.fun = fun;
        this.status = status;
        this.user = user;
        this.con = con;
        this.app = app;
    }

    public String getJobKey() {
        return jobKey;
    }

    public void setJobKey(String jobKey) {
        this.jobKey = jobKey;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public FunStatus getStatus() {
        return status;
    }

    public void setStatus(FunStatus status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public LocalDateTime getLastExecution() {
        return lastExecution;
    }

    public void setLastExecution(LocalDateTime lastExecution) {
        this.lastExecution = lastExecution;
    }
}
