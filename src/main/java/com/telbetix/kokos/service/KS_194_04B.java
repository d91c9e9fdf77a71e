/*
 * Service functions for scheduled jobs: LST.GPE writes a table of the "GPE" group's triggers,
 * ONE.SHT runs a fun once after a delay, SET.CRN creates a cron job and DEL.CRN deletes one. The
 * last three read their arguments by parsing the fun's INPUT with RegexManager into a map whose
 * keys are lowercased. The map is then read directly or bound to CronParams and handed to the
 * QuartzSchedulerService singleton. After the work succeeds, each of these three writes an INFO
 * message. LST.GPE writes its column definitions before any rows, and each row then fills cells
 * under the same names.
 */
package com.telbetix.kokos.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.config.KokosConfiguration;
import com.telbetix.kokos.quartz.QuartzSchedulerService;
import com.telbetix.kokos.quartz.model.CronParams;
import com.telbetix.kokos.quartz.model.MisfireHandlingInstruction;
import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.thread.BatchThreadFactory;
import com.telbetix.kokos.thread.FireFunCallable;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.quartz.JobDataMap;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsService(name = "KS_194_04B")
public class KS_194_04B extends KokosService {

	private static final Logger LOGGER = LoggerFactory.getLogger(KS_194_04B.class);

	/**
	 * Registered as LST.GPE. It writes no closing message, so an empty group yields only the
	 * column header.
	 */
	@ServiceMethod("LST.GPE")
	@DocsServiceMethod(component = "EXB", function = "LST.GPE", description = "")
	public void getListOfGPECronJob(Fun fun, ExecutionContext context) throws Exception {
		writeDataColumns(List.of(
				TelbetixDataColumnBuilder.builder().editable(false).name("code").title("Code").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("jobName").title("JobName").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("group").title("Group").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("nextFireTime").title("NextFireTime").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("dly").title("Delay").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("usr").title("User").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("env").title("Envirorment").build(),
				TelbetixDataColumnBuilder.builder().editable(false).name("entry").title("Entry").build()));
		// Only jobs of the group "GPE", the one-shot runs, are listed.
		List<Trigger> triggers = QuartzSchedulerService.getInstance()
				.getAllCronJobs(group -> "GPE".equals(group));

		// Each trigger's job data map is read through its job key. Missing dly, usr, env or entry
		// values become "", so every cell gets a non-null value.
		triggers.forEach(trigger -> {
			JobDataMap jobDataMap = QuartzSchedulerService.getInstance().getJobDataMap(trigger.getJobKey());
			String delay = Optional.ofNullable(jobDataMap.getString("dly")).orElse("");
			String user = Optional.ofNullable(jobDataMap.getString("usr")).orElse("");
			String env = Optional.ofNullable(jobDataMap.getString("env")).orElse("");
			String entry = Optional.ofNullable(jobDataMap.getString("entry")).orElse("");
			try {
				writeDataRow(TelbetixDataRowBuilder.builder()
						.cell("code", TelbetixDataCellBuilder.builder().value(trigger.getKey().getName()).build())
						.cell("jobName", TelbetixDataCellBuilder.builder().value(trigger.getJobKey().getName()).build())
						.cell("group", TelbetixDataCellBuilder.builder().value(trigger.getKey().getGroup()).build())
						.cell("nextFireTime",
								TelbetixDataCellBuilder.builder().value(trigger.getNextFireTime() != null ? trigger.getNextFireTime().toString() : "").build())
						.cell("dly", TelbetixDataCellBuilder.builder().value(delay).build())
						.cell("usr", TelbetixDataCellBuilder.builder().value(user).build())
						.cell("env", TelbetixDataCellBuilder.builder().value(env).build())
						.cell("entry", TelbetixDataCellBuilder.builder().value(entry).build()).build());
			} catch (Exception e) {
				// writeDataRow throws a checked exception that cannot leave the forEach lambda, so
				// it is wrapped. The wrapping stops the loop and the remaining triggers are not
				// written.
				LOGGER.error("Error during writeDataRow: ", e);
				throw new RuntimeException(e);
			}
		});
	}

	@ServiceMethod("ONE.SHT")
	@DocsServiceMethod(component = "FBK",
					   function = "ONE.SHT",
					   input = {
							@DocsServiceParam(param = "FUN", optional = false),
							@DocsServiceParam(param = "DLY", optional = true)
					   },
					   description = "")
	public void executeProgramAfterDelay(Fun fun, ExecutionContext context) throws Exception {
	    // Lowercasing lets FUN and fun both match. Two keys that differ only in case collide, and
	    // Collectors.toMap throws IllegalStateException.
	    Map<String, String> inputParams = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT())
	            .entrySet().stream()
	            .collect(Collectors.toMap(e -> e.getKey().toLowerCase(), Map.Entry::getValue));

	    String funToExecute = inputParams.get("fun");
	    // DLY must be a plain integer: "30" waits 30 seconds, while "30s" makes Integer.parseInt
	    // throw NumberFormatException before anything is scheduled.
	    String dlyStr = inputParams.get("dly");

	    // DLY is optional: without it the fun runs at once; the delay is in seconds.
	    int delay = dlyStr != null ? Integer.parseInt(dlyStr) : 0;

	    // With batch persistence on, the run is scheduled through Quartz. Otherwise it is queued
	    // on a new single-thread executor in this process.
	    if (KokosConfiguration.getInstance().getBatch().isPersistence()) {
	        QuartzSchedulerService.getInstance().scheduleOneShotAfterSeconds(funToExecute, context, delay);
	    } else {
	        ThreadFactory namedThreadFactory = new BatchThreadFactory();
	        ScheduledExecutorService executorService = null;
	        try {
	            executorService = Executors.newSingleThreadScheduledExecutor(namedThreadFactory);
	            // Fun.fromString rebuilds the fun from its text here. The Quartz branch passes the
	            // raw string on instead.
	            executorService.schedule(new FireFunCallable(Fun.fromString(funToExecute), context), delay, TimeUnit.SECONDS);
	        } finally {	        	
	            // Shutting down right after scheduling still lets the delayed task run, because a
	            // ScheduledThreadPoolExecutor by default keeps already queued delayed tasks after
	            // shutdown. The thread then ends once that task finishes.
	            executorService.shutdown();
	        }
	    }

	    // The same message is written on both branches, once scheduling returns without an
	    // exception.
	    writeMessage(TelbetixMessageBuilder.builder()
	        .message("Execution for one time Created")
	        .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
	        .mode(TelbetixMessage.TelbetixMessageMode.TN)
	        .build());
	}
	
	@ServiceMethod("SET.CRN")
	@DocsServiceMethod(component = "FBK",
					   function = "SET.CRN",
					   input = {
							@DocsServiceParam(param = "NAME", optional = false),
							@DocsServiceParam(param = "CRON", optional = false),
							@DocsServiceParam(param = "ENV", optional = false),
							@DocsServiceParam(param = "FUN", optional = false),
							@DocsServiceParam(param = "MIS", optional = true)
					   },
					   description = "")
	public void setCron(Fun fun, ExecutionContext context) throws Exception  {
		// Input keys with no matching CronParams property are ignored instead of failing the
		// conversion.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		Map<String, Object> inputParams = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT())
			    .entrySet().stream()
			    .collect(Collectors.toMap(e -> e.getKey().toLowerCase(), Map.Entry::getValue));
		
		// An absent or empty MIS becomes MisfireHandlingInstruction.DO_NOTHING before binding.
		// Storing that enum value is why the map's values are typed Object.
		if(inputParams.get("mis") == null || inputParams.get("mis").toString().isEmpty())
		{
			inputParams.put("mis", MisfireHandlingInstruction.DO_NOTHING);
		}
		
		// convertValue binds the lowercased keys to CronParams properties. If validate throws,
		// scheduleCronJob is never reached.
		CronParams cronParams = objectMapper.convertValue(inputParams, CronParams.class);	
		cronParams.validate();
		
		QuartzSchedulerService.getInstance().scheduleCronJob(cronParams);
		
		// The reported name comes from the bound CronParams, not from the raw input map.
		writeMessage(TelbetixMessageBuilder.builder().message("CronJob " + cronParams.getName() + " Created").gravity(TelbetixMessage.TelbetixMessageGravity.INFO).mode(TelbetixMessage.TelbetixMessageMode.TN).build());
	}
	
	@ServiceMethod("DEL.CRN")
	@DocsServiceMethod(component = "FBK",
					   function = "DEL.CRN",
					   input = {
							@DocsServiceParam(param = "NAME", optional = false),
							@DocsServiceParam(param = "ENV", optional = false)
					   },
					   description = "")
	public void deleteCron(Fun fun, ExecutionContext context) throws Exception  {
		ObjectMapper objectMapper = new ObjectMapper(); 
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    
		Map<String, Object> inputParams = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT())
			    .entrySet().stream()
			    .collect(Collectors.toMap(e -> e.getKey().toLowerCase(), Map.Entry::getValue));
		
		// Here the bound parameters go to deleteCronJob without a validate call or a MIS default.
		// By the service docs, only NAME and ENV are expected.
		CronParams cronParams = objectMapper.convertValue(inputParams, CronParams.class);	
		
		QuartzSchedulerService.getInstance().deleteCronJob(cronParams);
				
		writeMessage(TelbetixMessageBuilder.builder().message("CronJob " + cronParams.getName() + " Deleted").gravity(TelbetixMessage.TelbetixMessageGravity.INFO).mode(TelbetixMessage.TelbetixMessageMode.TN).build());
	}
}
