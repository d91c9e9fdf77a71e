/*
 * Presents Quartz scheduler triggers as entity slices through the KokosEntityDAOService interface,
 * reading them from the QuartzSchedulerService singleton. Lookup by id and listing both pass each
 * trigger through manageFields, which copies the trigger's keys, times, priority, misfire setting,
 * cron expression and the job's "fun" data entry into an ordered attribute map. Deletion starts
 * from a trigger id but removes the job, by the name and group of that trigger's job key.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.quartz.QuartzSchedulerService;
import com.telbetix.kokos.sdk.entity.EntityContext;
import com.telbetix.kokos.sdk.entity.EntityOav;
import com.telbetix.kokos.sdk.entity.EntitySlice;
import com.telbetix.kokos.sdk.entity.KokosEntityDAOService;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Trigger;

public class KS_194_04A extends KokosEntityDAOService {

	@Override
	public EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, String id)
			throws Exception {
		// The id is handed to getCronJobById as is, and the trigger it returns is dereferenced at
		// once inside manageFields.
		return manageFields(QuartzSchedulerService.getInstance().getCronJobById(id));
	}

	@Override
	public Iterator<EntitySlice> findMany(ExecutionContext context, EntityContext entityContext, List<String> ids)
			throws Exception {
		throw new UnsupportedOperationException("Unimplemented method 'findMany'");
	}

	@Override
	public Iterator<EntitySlice> find(ExecutionContext context, EntityContext entityContext) throws Exception {
		// The stream is lazy, so each trigger is converted, including its job data map lookup,
		// only when the returned iterator reaches it.
		return QuartzSchedulerService.getInstance().getAllCronJobs().stream().map(this::manageFields).iterator();
	}

	@Override
	public EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice)
			throws Exception {
		
		throw new UnsupportedOperationException("Unimplemented method 'create'");
	}

	@Override
	public void update(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice)
			throws Exception {
		throw new UnsupportedOperationException("Unimplemented method 'update'");
	}

	@Override
	public void delete(ExecutionContext executionContext, EntityContext entityContext, String id) throws Exception {
		// The id names a trigger, so the trigger is looked up first to reach the job key whose
		// name and group deleteCronJob takes.
		Trigger trigger = QuartzSchedulerService.getInstance().getCronJobById(id);
		String name = trigger.getJobKey().getName();
	    String group = trigger.getJobKey().getGroup();
	    
		QuartzSchedulerService.getInstance().deleteCronJob(name, group);
	}
	
	/**
	 * The slice code and attribute I/02 both hold the trigger key's name, while I/01 holds the job
	 * key's name. The LinkedHashMap keeps the insertion order, so I/02 comes before I/01.
	 */
	private EntitySlice manageFields(Trigger trigger) {
		EntitySlice telbetixEntity = new EntitySlice();
		telbetixEntity.setCode(trigger.getKey().getName());

		LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<>();

		oavs.put("I/02", new EntityOav(trigger.getKey().getName()));
		oavs.put("I/01", new EntityOav(trigger.getJobKey().getName()));
		
		oavs.put("I/03", new EntityOav(trigger.getKey().getGroup()));
		
		// getStartTime is rendered with Date.toString, so its text depends on the default time
		// zone, and so do the two fire times below.
		oavs.put("I/04", new EntityOav(trigger.getStartTime().toString()));
		// A fire time that the trigger lacks (no further run, or none yet) becomes "".
		oavs.put("I/05", new EntityOav(trigger.getNextFireTime() != null ? trigger.getNextFireTime().toString() : ""));
		oavs.put("I/06", new EntityOav(trigger.getPreviousFireTime() != null ? trigger.getPreviousFireTime().toString(): ""));
		oavs.put("I/07", new EntityOav(trigger.getPriority()));
		oavs.put("I/08", new EntityOav(trigger.getMisfireInstruction()));
		// I/09 is added only for cron triggers. For any other trigger type the key is absent, not
		// empty.
		if (trigger instanceof CronTrigger cronTrigger) {
	        oavs.put("I/09", new EntityOav(cronTrigger.getCronExpression()));
	    }
		
		JobKey jobKey = trigger.getJobKey();

		// The job data map is fetched once per converted trigger, using the job key rather than
		// the trigger key.
		oavs.put("I/10", new EntityOav(QuartzSchedulerService.getInstance().getJobDataMap(jobKey).getString("fun")));
		
		telbetixEntity.setOavs(oavs);
		return telbetixEntity;
	}
}
