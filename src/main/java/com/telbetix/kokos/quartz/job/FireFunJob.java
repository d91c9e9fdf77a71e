/*
 * Runs when a Quartz trigger fires. It reads fun, env and usr from the merged job data, builds an
 * execution context for that user and env, tags it with the job's name as the batch and dispatches
 * the fun asynchronously.
 */
package com.telbetix.kokos.quartz.job;

import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.util.BatchFireFunUtils;

import java.util.Optional;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FireFunJob implements Job {

  private static final String DEFAULT_CRON_USER = "CRON";

  private static final Logger LOGGER = LoggerFactory.getLogger(FireFunJob.class);

  @Override
  public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    // A missing fun aborts the run with JobExecutionException; env may be null.
    String fun = Optional.ofNullable(jobExecutionContext.getMergedJobDataMap().getString("fun"))
        .orElseThrow(() -> new JobExecutionException("No fun found in job data map"));
    String env = jobExecutionContext.getMergedJobDataMap().getString("env");
    // Cron jobs store no usr, so they run as CRON; one-shot jobs carry the user who scheduled
    // them.
    String usr = Optional.ofNullable(jobExecutionContext.getMergedJobDataMap().getString("usr"))
        .orElse(DEFAULT_CRON_USER);

    ExecutionContext executionContext = CallerUtils.buildExecutionContext(usr, env);
    // The job name is the CronParams name for cron jobs and the fun name plus a UUID for one-shot
    // jobs.
    BatchFireFunUtils.addBatchToExecutionContext(executionContext, jobExecutionContext.getJobDetail().getKey().getName());
    executionContext.setServiceCaller(new ServiceCaller());

    // Dispatch errors are logged and not rethrown, so Quartz sees a normal completion.
    try {
      LOGGER.info("Quartz is firing fun: {} for user: {} in env: {}", fun, usr, env);
      executionContext.executeFunAsync(Fun.fromString(fun));
    } catch (Exception e) {
      LOGGER.error("Error dispatch fun", e);
    }
  }
}
