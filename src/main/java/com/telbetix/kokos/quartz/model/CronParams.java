/*
 * Holds the input for one cron job, whose name, env, cron, fun and mis
 * QuartzSchedulerService.scheduleCronJob turns into the job key, trigger and job data. validate
 * normalizes name and checks fun and env; cron and mis are not checked here and fail later in the
 * schedule builder.
 */
package com.telbetix.kokos.quartz.model;

import com.telbetix.kokos.sdk.configuration.AppsConfigurationManager;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.App;

import java.util.Map;

public class CronParams {

  private String name;
  private String cron;
  private String env;
  private String fun;
  private MisfireHandlingInstruction mis;

  public void validate() throws Exception {
    // Trims and turns inner spaces into underscores, so " daily report " becomes daily_report; a
    // null name throws NullPointerException here, before the fun check.
    name = name.trim().replace(" ", "_");
    if (fun == null) {
      throw new RuntimeException("Fun cannot be null");
    }
    var funToCheck = Fun.fromString(fun);
    // Rejected only when all three parsed parts are empty; a fun with any non-empty part passes.
    if ("".equals(funToCheck.getComponent()) &&
        "".equals(funToCheck.getService()) &&
        "".equals(funToCheck.getFunction()) ) {
      throw new RuntimeException("Invalid fun: " + fun);
    }
    // env must be a key of the app map returned by AppsConfigurationManager.load.
    Map<String, App> environmentMap = AppsConfigurationManager.load();
    if (!environmentMap.containsKey(env)) {
      throw new RuntimeException("Environment " + env + " not found");
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCron() {
    return cron;
  }

  public void setCron(String cron) {
    this.cron = cron;
  }

  public String getEnv() {
    return env;
  }

  public void setEnv(String env) {
    this.env = env;
  }

  public String getFun() {
    return fun;
  }

  public void setFun(String fun) {
    this.fun = fun;
  }

  public MisfireHandlingInstruction getMis() {
    return mis;
  }

  public void setMis(MisfireHandlingInstruction mis) {
    this.mis = mis;
  }

  @Override
  public String toString() {
    return "{" +
        " name='" + getName() + "'" +
        ", cron='" + getCron() + "'" +
        ", env='" + getEnv() + "'" +
        ", fun='" + getFun() + "'" +
        ", mis='" + getMis() + "'" +
        "}";
  }

}
