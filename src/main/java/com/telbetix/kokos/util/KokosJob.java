/*
 * Holds a Quartz JobDetail and its Trigger under a name and a group. It has plain getters and
 * setters and no checks, so each field stays null until it is set.
 */
package com.telbetix.kokos.util;

import org.quartz.JobDetail;
import org.quartz.Trigger;

public class KokosJob {
    private String name;
    private String group;
    private Trigger trigger;
    private JobDetail detail;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public JobDetail getDetail() {
        return detail;
    }

    public void setDetail(JobDetail detail) {
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
