/*
 * Wraps one process-wide Quartz scheduler to register, list and remove jobs that run FireFunJob.
 * initScheduler must run before any other method, because every other method uses the static
 * scheduler field it sets. A cron job is keyed by its CronParams name in the env group, and its
 * trigger sits in the same group under the name plus the cron text. A one-shot job goes into the
 * GPE group under a random name. Each job stores the fun string and env in its JobDataMap, which
 * FireFunJob reads when the trigger fires.
 */
package com.telbetix.kokos.quartz;

import com.telbetix.kokos.quartz.builder.FireFunCronScheduleBuilder;
import com.telbetix.kokos.quartz.job.FireFunJob;
import com.telbetix.kokos.quartz.model.CronParams;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.util.BatchFireFunUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzSchedulerService {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuartzSchedulerService.class);

  /**
   * Created on the first getInstance call; the instance holds no state of its own.
   */
  private static QuartzSchedulerService quartzSchedulerService;

  /**
   * Static, so every instance shares one scheduler; it stays null until initScheduler assigns it.
   */
  private static Scheduler scheduler;

  private QuartzSchedulerService() {
  }

  public static QuartzSchedulerService getInstance() {
    if (quartzSchedulerService == null) {
      quartzSchedulerService = new QuartzSchedulerService();
    }
    return quartzSchedulerService;
  }

  /**
   * Synchronized and null-checked so that repeat calls keep the first scheduler and ignore later
   * properties; any failure during setup is rethrown as an unchecked exception.
   */
  public synchronized void initScheduler(Properties properties) {
    if (scheduler == null) {
      try {
        LOGGER.info("Init scheduler");
        StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
        schedulerFactory.initialize(properties);
        scheduler = schedulerFactory.getScheduler();
        // Without start the scheduler stays in standby and accepts jobs but never fires them.
        scheduler.start();
      } catch (Exception e) {
        throw new RuntimeException("Exception when initializing scheduler", e);
      }
    }
  }

  public void scheduleCronJob(CronParams cronParams) throws SchedulerException {
    // The job key is (name, env), so scheduling the same name twice in one env makes scheduleJob
    // throw because the job already exists.
    JobDetail job = JobBuilder.newJob(FireFunJob.class)
        .withIdentity(cronParams.getName(), cronParams.getEnv())
        .setJobData(new JobDataMap(Map.of("fun", cronParams.getFun(), "env", cronParams.getEnv())))
        .build();
    // Example: name nightly with cron 0 0 2 * * ? gives the trigger name nightly_0 0 2 * * ?,
    // which is the id getCronJobById expects.
    var triggerName = cronParams.getName() + "_" + cronParams.getCron();
    CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerName, cronParams.getEnv())
        .withSchedule(FireFunCronScheduleBuilder.cronSchedule(cronParams.getCron())
            .withMisfireHandlingInstruction(cronParams.getMis()).build())
        .build();
    scheduler.scheduleJob(job, trigger);
  }

  public void deleteCronJob(CronParams cronParams) throws SchedulerException {
    // Checks for existence first so that a missing job raises a RuntimeException naming it,
    // whereas Scheduler.deleteJob only returns false. Matching uses the trigger's job name and the
    // trigger's own group, which equals the job group for jobs made by scheduleCronJob.
    getAllCronJobs().stream()
        .filter(cronJob -> cronJob.getJobKey().getName().equals(cronParams.getName()) &&
                           cronJob.getKey().getGroup().equals(cronParams.getEnv()))
        .findFirst()
        .orElseThrow(() -> new RuntimeException(
            "CronJob " + cronParams.getName() + " in group " + cronParams.getEnv() + " not found"));
    deleteCronJob(cronParams.getName(), cronParams.getEnv());
  }

  public void deleteCronJob(String name, String group) throws SchedulerException {
    // Removes the job together with all its triggers; the boolean result is discarded.
    scheduler.deleteJob(new JobKey(name, group));
  }

  /**
   * Schedule a one shot task after {@code seconds} seconds
   *
   * @param fun              The function to be executed
   * @param executionContext The execution context
   * @param seconds          Delay in seconds
   */
  public void scheduleOneShotAfterSeconds(String fun, ExecutionContext executionContext, Integer seconds) throws Exception {
    String funName = BatchFireFunUtils.getFunName(fun);
    String entryFun = BatchFireFunUtils.getFunEntry(fun);

    // Copied into a HashMap because Map.of is immutable and entry may be added below; Map.of also
    // throws on null values, so the user's app and username must be present. The delay is stored
    // as text.
    var jobDataMap = new HashMap<String, Object>(
        Map.of(
            "fun", fun,
            "env", executionContext.getUser().getApp(),
            "usr", executionContext.getUser().getUsername(),
            "dly", seconds.toString()
        )
    );

    // No entry key is stored when the fun has no entry part.
    if (entryFun != null) {
      jobDataMap.put("entry", entryFun);
    }

    // The random UUID suffix keeps each one-shot key unique, so the same fun can be queued many
    // times in GPE.
    var jobDetail = JobBuilder.newJob(FireFunJob.class)
        .withIdentity(funName + "+" + UUID.randomUUID(), "GPE")
        .withDescription(funName)
        .usingJobData(new JobDataMap(jobDataMap))
        .build();

    // The trigger reuses the job's name, so both keys match inside GPE.
    Trigger trigger = TriggerBuilder.newTrigger()
        .withIdentity(jobDetail.getKey().getName(), "GPE")
        .startAt(DateBuilder.futureDate(seconds, DateBuilder.IntervalUnit.SECOND)) // use DateBuilder to create a date in the future
        .withSchedule(SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionFireNow())
        .build();

    scheduler.scheduleJob(jobDetail, trigger);
  }


  /**
   * Scans every trigger group and returns the first trigger whose name matches, or null if none
   * does.
   */
  public Trigger getCronJobById(String triggerId) throws SchedulerException {
    for (String groupName : scheduler.getTriggerGroupNames()) {
      Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(groupName));
      for (TriggerKey triggerKey : triggerKeys) {
        if (triggerKey.getName().equals(triggerId)) {
          return scheduler.getTrigger(triggerKey);
        }
      }
    }
    return null;
  }

  public List<Trigger> getAllCronJobs() throws SchedulerException {
    return getAllCronJobs(group -> true);
  }

  /**
   * Walks the job group names and fetches triggers from the trigger group with the same name,
   * which lines up because both kinds of job put the job and its trigger in one group. A group
   * whose keys fail to load is logged and dropped; a single trigger that fails to load is logged
   * and leaves null in its place.
   */
  public List<Trigger> getAllCronJobs(Predicate<String> groupFilter) throws SchedulerException {
    return scheduler.getJobGroupNames().stream()
        .filter(groupFilter)
        .map(g -> {
          try {
            return scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(g)).stream()
                .map(t -> {
                  try {
                    return scheduler.getTrigger(t);
                  } catch (SchedulerException e1) {
                    LOGGER.error("Error getting trigger {}", t, e1);
                    return null;
                  }
                }).toList();
          } catch (SchedulerException e) {
            LOGGER.error("Error getting triggers for group {}", g, e);
            return null;
          }
        })
        .filter(Objects::nonNull)
        .flatMap(Collection::stream)
        .toList();
  }

  /**
   * Returns null when no job has this key; scheduler errors are rethrown unchecked.
   */
  public JobDataMap getJobDataMap(JobKey jobKey) {
    JobDetail jobDetail = null;
    try {
      jobDetail = scheduler.getJobDetail(jobKey);
    } catch (SchedulerException e) {
      throw new RuntimeException(e);
    }
    if (jobDetail != null) {
      return jobDetail.getJobDataMap();
    }
    return null;
  }

}
