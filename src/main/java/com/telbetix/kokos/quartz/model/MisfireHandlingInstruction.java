/*
 * Chooses how a cron trigger recovers from missed fire times.
 */
package com.telbetix.kokos.quartz.model;

public enum MisfireHandlingInstruction {
  DO_NOTHING,
  FIRE_AND_PROCEED,
  IGNORE_MISFIRE;
}
