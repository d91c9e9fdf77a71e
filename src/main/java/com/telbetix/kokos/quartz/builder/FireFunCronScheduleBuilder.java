/*
 * Adapts Quartz's CronScheduleBuilder so that a MisfireHandlingInstruction value picks the
 * matching Quartz misfire setting; build hands the wrapped builder to TriggerBuilder.withSchedule.
 */
package com.telbetix.kokos.quartz.builder;

import com.telbetix.kokos.quartz.model.MisfireHandlingInstruction;

import org.quartz.CronScheduleBuilder;

public class FireFunCronScheduleBuilder {

  private final CronScheduleBuilder builder;

  private FireFunCronScheduleBuilder(CronScheduleBuilder builder) {
    this.builder = builder;
  }

  public static FireFunCronScheduleBuilder cronSchedule(String cronExpression) {
    return new FireFunCronScheduleBuilder(CronScheduleBuilder.cronSchedule(cronExpression));
  }

  /**
   * Mutates and returns the same builder; each enum constant maps to one Quartz call, and a null
   * value throws NullPointerException at the switch.
   */
  public FireFunCronScheduleBuilder withMisfireHandlingInstruction(MisfireHandlingInstruction mis) {
    switch (mis) {
      case DO_NOTHING -> this.builder.withMisfireHandlingInstructionDoNothing();
      case FIRE_AND_PROCEED -> this.builder.withMisfireHandlingInstructionFireAndProceed();
      case IGNORE_MISFIRE -> this.builder.withMisfireHandlingInstructionIgnoreMisfires();
      default -> throw new IllegalArgumentException("MisfireHandlingInstruction not supported: " + mis);
    }
    return this;
  }

  public CronScheduleBuilder build() {
    return builder;
  }
}
