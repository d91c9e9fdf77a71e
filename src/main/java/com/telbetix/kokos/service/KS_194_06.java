/*
 * Runs a requested Fun in the background for a user, records its state in a tracking store, and
 * later serves the stored result back. MAT.EXE hashes user, app, Fun and Con into a job key and
 * replaces any record under that key with a RUNNING one. It then submits the Fun to a cached
 * thread pool and keeps the future in a static map shared by every instance; completion and
 * failure callbacks write COMPLETED or FAILED with the serialized result and drop the map entry.
 * MAT.STA, MAT.FUN, MAT.JSO and MAT.STP recompute the same key to report status, stream the stored
 * table or tree, return the raw JSON, or cancel and delete the job. GET.MAT lists the caller's
 * jobs with action buttons, and oversized table results keep only their columns in the job record
 * while their rows go to the row batch store.
 */
package com.telbetix.kokos.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.telbetix.kokos.dao.MaterializedFunDAO;
import com.telbetix.kokos.dao.MaterializedFunRowBatchDAO;
import com.telbetix.kokos.model.MaterializedFunJob;
import com.telbetix.kokos.model.lang.ApplicationMessage;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunCatalogue;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructureType;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTree;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.mapper.KokosUserMapper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KS_194_06 extends KokosService {

    /**
     * Each instance owns its own cached pool, so every construction registers one more hook;
     * shutdown stops new submissions but lets jobs already running finish.
     */
    public KS_194_06() {
        // Shutting down the executor service when the application stops
        Runtime.getRuntime().addShutdownHook(new Thread(executorService::shutdown));
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(KS_194_06.class);
    /**
     * Static, so every instance sees the same futures, keyed by the hashed job key. It only holds
     * jobs submitted in this JVM and loses them on restart, while the tracking record persists;
     * MAT.STP relies on this map to decide whether a job can still be cancelled.
     */
    private static final ConcurrentMap<String, CompletableFuture<TelbetixDataStructure>> runningJobs = new ConcurrentHashMap<>();
    /**
     * Milliseconds; used when the input carries no Timeout, and divided by 1000 for the
     * sessionless queue timeout in submitJob.
     */
    private static final int DEFAULT_TIMEOUT = 300_000; // 5 minutes
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes, the well-known BSON document size limit; table results
     * whose JSON reaches this size are split between the job record and the row batch store.
     */
    private static final int MAX_BYTES_MONGO_DB_DOCUMENT = 16 * 1024 * 1024;

    private static final MaterializedFunDAO trackingDAO = new MaterializedFunDAO();
    private static final MaterializedFunRowBatchDAO rowBatchDAO = new MaterializedFunRowBatchDAO();

    /**
     * A cached pool creates threads on demand, so the number of jobs running at once is not
     * bounded here.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    @ServiceMethod(value = "GET.MAT")
    public void getAll(final Fun fun, final ExecutionContext context) throws Exception {
        // The username is lowercased to match the owner stored by MAT.EXE, which saves it
        // lowercased too.
        List<MaterializedFunJob> jobs = trackingDAO.findMaterializedFunJobByUserAndApp(
                context.getUser().getUsername().toLowerCase(), context.getUser().getApp());
        // All column definitions are written before any row; "funresult" is hidden and only filled
        // for completed jobs.
        writeDataColumn(TelbetixDataColumnBuilder.builder().name("fun").title("Fun").visible(true).editable(false).build());
        writeDataColumn(
                TelbetixDataColumnBuilder.builder().name("status").title(context.getLanguage().translate(ApplicationMessage.COLUMN_STATUS)).visible(true).editable(false).build());
        writeDataColumn(TelbetixDataColumnBuilder.builder().name("lastExecution").obj("I32").title(context.getLanguage().translate(ApplicationMessage.COLUMN_LAST_EXECUTION)).visible(true)
                .editable(false).build());
        writeDataColumn(
                TelbetixDataColumnBuilder.builder().name("delete").title(context.getLanguage().translate(ApplicationMessage.COLUMN_DELETE)).obj("J4BTN").visible(true).editable(false).build());
        writeDataColumn(
                TelbetixDataColumnBuilder.builder().name("rerun").title(context.getLanguage().translate(ApplicationMessage.COLUMN_RERUN)).obj("J4BTN").visible(true).editable(false).build());
        writeDataColumn(TelbetixDataColumnBuilder.builder().name("detail").title(context.getLanguage().translate(ApplicationMessage.COLUMN_DETAIL)).obj("VOCOD_VER").visible(true).editable(false)
                .build());
        writeDataColumn(TelbetixDataColumnBuilder.builder().name("errorMessage").title(context.getLanguage().translate(ApplicationMessage.COLUMN_ERROR_MESSAGE)).visible(true).editable(false)
                .build());
        writeDataColumn(TelbetixDataColumnBuilder.builder().name("funresult").obj("J1FUN").visible(false).editable(false).build());

        for (MaterializedFunJob job : jobs) {
            // The errorMessage cell set here is replaced below, so only FAILED jobs end up showing
            // error text.
            TelbetixDataRow row = TelbetixDataRowBuilder.builder().cell("fun", TelbetixDataCellBuilder.builder().value(job.getFun()).build())
                    .cell("status", TelbetixDataCellBuilder.builder().value(job.getStatus().toString()).build())
                    .cell("errorMessage", TelbetixDataCellBuilder.builder().value(job.getErrorMessage()).build()).build();

            // A job with no recorded execution time gets an empty cell rather than calling
            // toString on null.
            if (job.getLastExecution() != null) {
                row.getCells().put("lastExecution",
                        TelbetixDataCellBuilder.builder().obj("I3", "2").value(job.getLastExecution().toString()).build());
            } else {
                row.getCells().put("lastExecution", TelbetixDataCellBuilder.builder().value("").build());
            }

            if (job.getStatus() == FunStatus.FAILED) {
                row.getCells().put("errorMessage", TelbetixDataCellBuilder.builder().value(job.getErrorMessage()).build());
            } else {
                row.getCells().put("errorMessage", TelbetixDataCellBuilder.builder().value("").build());
            }
            // The delete and rerun buttons embed MAT.STP and MAT.EXE calls built from the record's
            // own Fun and Con, so pressing them recomputes the same job key as the stored record.
            row.getCells().put("delete", TelbetixDataCellBuilder.builder().obj("J4", "BTN").icon("VO;COD_VER;000004")
                    .fun("F(TRE;KS_194_06;MAT.STP) INPUT(Fun(" + job.getFun() + ") Con(" + job.getCon() + "))").shape("BTN").build());
            row.getCells().put("rerun", TelbetixDataCellBuilder.builder().obj("J4", "BTN").icon("VO;COD_VER;000005")
                    .fun("F(TRE;KS_194_06;MAT.EXE) INPUT(Fun(" + job.getFun() + ") Con(" + job.getCon() + "))").shape("BTN")
                    .build());
            row.getCells().put("detail", TelbetixDataCellBuilder.builder().obj("VO", "COD_VER").value("000025").icon("VO;COD_VER;000025").build());
            // Only completed jobs get a MAT.JSO call in the hidden column; other rows leave the
            // cell absent.
            if (job.getStatus() == FunStatus.COMPLETED) {
                row.getCells().put("funresult",
                        TelbetixDataCellBuilder.builder().obj("J1", "FUN")
                                .value("F(TRE;KS_194_06;MAT.JSO) INPUT(Fun(" + job.getFun() + ") Con(" + job.getCon() + "))")
                                .build());
            }
            writeDataRow(row);
        }

    }

    @ServiceMethod(value = "MAT.EXE")
    public void materializedFunJobExecution(final Fun fun, final ExecutionContext context) throws Exception {
        trackingDAO.probe();
        rowBatchDAO.probe();

        // Parse input
        Map<String, String> input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        // Input arrives as Fun(...) Con(...) pairs, with an optional Timeout(...) in milliseconds;
        // the delete and rerun buttons in GET.MAT build exactly this form.
        String funStr = input.get("Fun");
        String con = input.get("Con");
        // Both values are required and must be non-blank; a missing one stops the request before
        // any record is touched.
        if (funStr == null || funStr.trim().isEmpty() || con == null || con.trim().isEmpty()) {
            throw new IllegalArgumentException(context.getLanguage().translate(ApplicationMessage.INPUT_ERROR));
        }
        // The parsed Fun is what the pool executes; its component code also picks the result class
        // in submitJob.
        Fun target = Fun.fromString(funStr);
        // Without Timeout the default of 300000 ms applies; a non-numeric value makes
        // Integer.parseInt throw before any record is replaced.
        int timeout = Optional.ofNullable(input.get("Timeout")).map(Integer::parseInt).orElse(DEFAULT_TIMEOUT);

        // Create a job key for tracking
        String jobKey = buildJobKey(funStr, con, context.getUser().getUsername(), context.getUser().getApp());

        // Delete any existing job with the same key
        Optional.ofNullable(trackingDAO.findMaterializedFunJob(jobKey)).ifPresent(trackingDAO::deleteMaterializedFunJob);

        // Create a new MaterializedFunJob record
        MaterializedFunJob newJob = new MaterializedFunJob(jobKey, funStr, FunStatus.RUNNING,
                context.getUser().getUsername().toLowerCase(), con, context.getUser().getApp());
        // The record is saved as RUNNING before submission, so MAT.STA can report the job even
        // while the pool has not started it.
        trackingDAO.saveNewMaterializedFunJob(newJob);

        // Submit the job asynchronously
        CompletableFuture<TelbetixDataStructure> jobFuture = submitJob(target, context, timeout);
        // The future is stored before the callbacks are attached; a job that has already finished
        // runs its callback at attachment on this thread, after the put, so its entry is still
        // removed. Because exceptionally is chained after thenAccept, an exception thrown inside
        // handleJobCompletion also ends in handleJobFailure.
        runningJobs.put(jobKey, jobFuture);

        // Handle job completion
        jobFuture.thenAccept(result -> handleJobCompletion(context, newJob, jobKey, result)).exceptionally(err -> handleJobFailure(context, newJob, jobKey, err));

        // The reply comes back right away while the job runs in the background, offering stop and
        // refresh actions formatted with the same Fun and Con.
        printActionNode("MAT.STP", String.format(FunCatalogue.STOP_MATERIALIZED_FUN.getFun(), funStr, con), context.getLanguage().translate(ApplicationMessage.STOP_FUN)); //stop the job
        printActionNode("MAT.STA", String.format(FunCatalogue.GET_STATUS_MATERIALIZED_FUN.getFun(), funStr, con), context.getLanguage().translate(ApplicationMessage.REFRESH_FUN)); //refresh...
        printMessage(context.getLanguage().translate(ApplicationMessage.JOB_STARTED), TelbetixMessage.TelbetixMessageGravity.INFO);
    }

    /**
     * Handles the completion of a job.
     * If the result contains error or unauthorized messages, the job status is set to FAILED.
     * Otherwise, the job status is set to COMPLETED and the result is serialized to JSON.
     * If the result is of type TelbetixDataTable and its size exceeds the maximum allowed size,
     * the rows are persisted in batches and a table with only the columns is stored as the result.
     * The job record is updated in the database.
     * If an error occurs during serialization, the job status is set to FAILED and the error message is set to the exception message.
     * The job record is updated in the database with the new status and error message.
     */
    private void handleJobCompletion(final ExecutionContext context, MaterializedFunJob job, String jobKey,
                                     TelbetixDataStructure result) {
        try {
            // Messages may be null; one ERROR or UNAUTHORIZED message fails the job even if the
            // structure also holds data.
            if (result.getMessages() != null &&
                    result.getMessages().stream()
                            .anyMatch(m -> m.getGravity() == TelbetixMessage.TelbetixMessageGravity.ERROR || m.getGravity() == TelbetixMessage.TelbetixMessageGravity.UNAUTHORIZED)) {
                job.setStatus(FunStatus.FAILED);
                // The literal text "null" is stored as the result; MAT.FUN and MAT.JSO return
                // before reading it because they stop on FAILED.
                job.setResult("null");
                // Every message is joined, not only the failing ones, e.g. messages "a" and "b"
                // give "a; b".
                job.setErrorMessage(result.getMessages().stream()
                        .map(TelbetixMessage::getMessage)
                        .reduce((m1, m2) -> m1 + "; " + m2)
                        .orElse(""));
                LOGGER.error(context.getLanguage().translate(ApplicationMessage.JOB_FAILED_WITH_ERROR));
                LOGGER.error(context.getLanguage().translate(ApplicationMessage.JOB_FAILED_WITH_ERROR));
            } else {
                job.setStatus(FunStatus.COMPLETED);
                if (result instanceof TelbetixDataTable data) {
                    ObjectWriter writer = ObjectMapperWrapper.getWriter();
                    String jsonData = writer.writeValueAsString(data);
                    // The size is measured on the bytes in the platform default charset. For a 20
                    // MiB JSON table, only a columns-only table is stored in the record and the
                    // full rows go to rowBatchDAO under the job key, where MAT.FUN later finds
                    // them.
                    if (jsonData.getBytes().length < MAX_BYTES_MONGO_DB_DOCUMENT) {
                        job.setResult(jsonData);
                    } else {
                        TelbetixDataTable reducedData = new TelbetixDataTable();
                        reducedData.setColumns(data.getColumns());
                        job.setResult(writer.writeValueAsString(reducedData));
                        rowBatchDAO.persistTableResult(jobKey, data);
                    }
                } else {
                    // Non-table results such as trees are stored whole, without the size check.
                    ObjectWriter writer = ObjectMapperWrapper.getWriter(); // writer is thread-safe
                    job.setResult(writer.writeValueAsString(result));
                }
                // MAT.STA reads the time of every COMPLETED record
                job.setLastExecution(LocalDateTime.now());
                trackingDAO.updateMaterializedFunJob(context, job);
                LOGGER.info(context.getLanguage().translate(ApplicationMessage.JOB_COMPLETED));
            }
        } catch (JsonProcessingException e) {
            job.setStatus(FunStatus.FAILED);
            job.setErrorMessage("Serialization error: " + e.getMessage());
        }
        // Runs for both the FAILED branches and the catch, then drops the map entry so MAT.STP no
        // longer finds a cancellable future.
        job.setLastExecution(LocalDateTime.now());
        trackingDAO.updateMaterializedFunJob(context, job);
        runningJobs.remove(jobKey);
    }

    // Handles job failure
    private Void handleJobFailure(final ExecutionContext context, MaterializedFunJob job, String jobKey,
                                  Throwable throwable) {
        // Runs for any exceptional completion of the chain, including the RuntimeException thrown
        // in submitJob and a cancellation from MAT.STP, which invokes it during the cancel call
        // itself.
        job.setStatus(FunStatus.FAILED);
        job.setLastExecution(LocalDateTime.now());
        job.setErrorMessage(throwable.getMessage());
        trackingDAO.updateMaterializedFunJob(context, job);
        runningJobs.remove(jobKey);

        LOGGER.error(context.getLanguage().translate(ApplicationMessage.JOB_FAILED));
        // exceptionally needs a Void value; returning null completes the chain normally.
        return null;
    }

    @ServiceMethod(value = "MAT.STA")
    public void materializedFunJobStatus(final Fun fun, final ExecutionContext context) throws Exception {
        // Parse the input to get the job parameters
        Map<String, String> input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        String funStr = input.get("Fun");
        String con = input.get("Con");
        if (funStr == null || funStr.trim().isEmpty() || con == null || con.trim().isEmpty()) {
            throw new IllegalArgumentException(context.getLanguage().translate(ApplicationMessage.INPUT_ERROR));
        }
        // Retrieve the job record
        String jobKey = buildJobKey(funStr, con, context.getUser().getUsername(), context.getUser().getApp());
        // The key is derived from the same four inputs as in MAT.EXE, so another user or app gets
        // a different key and sees no record.
        MaterializedFunJob job = trackingDAO.findMaterializedFunJob(jobKey);
        String executeFun = String.format(FunCatalogue.EXECUTE_MATERIALIZED_FUN.getFun(), funStr, con);
        // With no record, only an execute action is offered.
        if (job == null) {
            printActionNode("MAT.EXE", executeFun, context.getLanguage().translate(ApplicationMessage.EXECUTE_FUN)); // Start the job
            printMessage(context.getLanguage().translate(ApplicationMessage.JOB_NOT_EXECUTED), TelbetixMessage.TelbetixMessageGravity.INFO);
            return;
        }
        // Print job status messages
        switch (job.getStatus()) {
            case RUNNING:
                printActionNode("MAT.STP", String.format(FunCatalogue.STOP_MATERIALIZED_FUN.getFun(), funStr, con), context.getLanguage().translate(ApplicationMessage.STOP_FUN)); //stop the job
                printActionNode("MAT.STA", String.format(FunCatalogue.GET_STATUS_MATERIALIZED_FUN.getFun(), funStr, con), context.getLanguage().translate(ApplicationMessage.REFRESH_FUN)); //refresh...
                printMessage(context.getLanguage().translate(ApplicationMessage.JOB_RUNNING), TelbetixMessage.TelbetixMessageGravity.INFO);
                break;
            // The component of the Fun is passed as the first format argument, ahead of Fun and
            // Con, for the MAT.FUN call that loads the data.
            case COMPLETED:
                printActionNode("MAT.FUN", String.format(FunCatalogue.GET_MATERIALIZED_FUN.getFun(),
                        Fun.fromString(funStr).getComponent(), funStr, con), context.getLanguage().translate(ApplicationMessage.DATA_READY)); // load data
                printActionNode("MAT.EXE", executeFun, context.getLanguage().translate(ApplicationMessage.RE_RUN_FUN)); // Start the job again
                printMessage(context.getLanguage().translate(ApplicationMessage.JOB_COMPLETED_AT, Timestamp.valueOf(job.getLastExecution())), TelbetixMessage.TelbetixMessageGravity.INFO);
                break;
            case FAILED:
                printActionNode("MAT.EXE", executeFun, context.getLanguage().translate(ApplicationMessage.RE_RUN_FUN));
                printMessage(context.getLanguage().translate(ApplicationMessage.JOB_FAILED), TelbetixMessage.TelbetixMessageGravity.INFO);
                break;
            // Any status other than the three above is printed in the message and a rerun is
            // offered.
            default:
                printActionNode("MAT.EXE", executeFun, context.getLanguage().translate(ApplicationMessage.RE_RUN_FUN)); // Start the job again
                printMessage(context.getLanguage().translate(ApplicationMessage.JOB_UNKNOWN_STATUS, job.getStatus()), TelbetixMessage.TelbetixMessageGravity.INFO);
        }
    }

    @ServiceMethod(value = "MAT.FUN")
    public void materializedFunResult(final Fun fun, final ExecutionContext context) throws Exception {
        trackingDAO.probe();
        rowBatchDAO.probe();
        // Parse the input to get the job parameters
        Map<String, String> input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        String funStr = input.get("Fun");
        String con = input.get("Con");
        if (funStr == null || funStr.trim().isEmpty() || con == null || con.trim().isEmpty()) {
            throw new IllegalArgumentException(context.getLanguage().translate(ApplicationMessage.INPUT_ERROR));
        }
        Fun target = Fun.fromString(funStr);
        String jobKey = buildJobKey(funStr, con, context.getUser().getUsername(), context.getUser().getApp());
        MaterializedFunJob job = trackingDAO.findMaterializedFunJob(jobKey);
        // No record means nothing is written at all.
        if (job == null) {
            return;
        }
        // A failed job's stored error text is sent as an INFO message instead of data.
        if (job.getStatus() == FunStatus.FAILED) {
            printMessage(job.getErrorMessage(), TelbetixMessage.TelbetixMessageGravity.INFO);
            return;
        }
        // Deserialize the result based on the type of data
        TelbetixDataStructureType type = TelbetixDataStructureType.getFromCode(target.getComponent());
        TelbetixDataStructure obj = ObjectMapperWrapper.getReader().readValue(job.getResult(), type.getManagementClass());
        // Stream the result based on the type of data
        // If the result is a TelbetixDataTree, stream each child node
        if (obj instanceof TelbetixDataTree tree) {
            // writeDataNode throws checked exceptions, which the lambda cannot, so they are
            // rethrown wrapped.
            tree.getChildren().forEach(node -> {
                try {
                    writeDataNode(node, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        // If the result is a TelbetixDataTable, stream each row
        else if (obj instanceof TelbetixDataTable table) {
            // Columns come from the stored JSON in both cases below.
            writeDataColumns(table.getColumns());
            // With no persisted batches the rows come from the stored JSON; otherwise the stored
            // table holds only columns and the rows are streamed from the batch store. Structures
            // that are neither tree nor table are read but produce no output.
            if (rowBatchDAO.findBatchesByJobKey(jobKey).first() == null) {
                for (TelbetixDataRow row : table.getRows()) {
                    writeDataRow(row);
                }
            } else {
                rowBatchDAO.streamRows(jobKey, batchRow -> {
                    try {
                        writeDataRow(batchRow);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    @ServiceMethod(value = "MAT.JSO")
    public void materializedFunJson(final Fun fun, final ExecutionContext context) throws Exception {
        trackingDAO.probe();
        rowBatchDAO.probe();
        // Parse the input to get the job parameters
        Map<String, String> input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        String funStr = input.get("Fun");
        String con = input.get("Con");
        if (funStr == null || funStr.trim().isEmpty() || con == null || con.trim().isEmpty()) {
            throw new IllegalArgumentException(context.getLanguage().translate(ApplicationMessage.INPUT_ERROR));
        }
        Fun.fromString(funStr);
        String jobKey = buildJobKey(funStr, con, context.getUser().getUsername(), context.getUser().getApp());
        MaterializedFunJob job = trackingDAO.findMaterializedFunJob(jobKey);
        if (job == null) {
            return;
        }
        if (job.getStatus() == FunStatus.FAILED) {
            printMessage(job.getErrorMessage(), TelbetixMessage.TelbetixMessageGravity.INFO);
            return;
        }
        // The stored JSON text is sent unchanged as the value of a single node; for a split table
        // it holds only the columns.
        TelbetixDataNode node = TelbetixDataNodeBuilder.builder().obj("", "").value(job.getResult()).build();
        writeDataNode(node, false);
    }

    @ServiceMethod(value = "MAT.STP")
    public void stopMaterializedFunJob(final Fun fun, final ExecutionContext context) throws Exception {
        // Parse the input to get the job parameters
        Map<String, String> input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        String funStr = input.get("Fun");
        String con = input.get("Con");
        if (funStr == null || funStr.trim().isEmpty() || con == null || con.trim().isEmpty()) {
            throw new IllegalArgumentException(context.getLanguage().translate(ApplicationMessage.INPUT_ERROR));
        }
        // Check if the job is running; try to cancel it; clean up the map and update the record
        String jobKey = buildJobKey(funStr, con, context.getUser().getUsername(), context.getUser().getApp());
        // Both sources are consulted because the map only knows jobs started in this JVM, while
        // the record may outlive them.
        CompletableFuture<TelbetixDataStructure> runningJob = runningJobs.get(jobKey);
        MaterializedFunJob job = trackingDAO.findMaterializedFunJob(jobKey);
        // The rerun action is printed in every case, before the outcome is known.
        printActionNode("MAT.EXE", String.format(FunCatalogue.EXECUTE_MATERIALIZED_FUN.getFun(), funStr, con), context.getLanguage().translate(ApplicationMessage.RE_RUN_FUN));

        if (runningJob == null && job == null) {
            printMessage(context.getLanguage().translate(ApplicationMessage.NO_JOB_RUNNING), TelbetixMessage.TelbetixMessageGravity.INFO);
            return;
        }
        // A record without a future belongs to a finished job or one started elsewhere; it is
        // deleted outright.
        if (runningJob == null) {
            deletePersistedJob(context, job);
        } else {
            // cancel completes the future with a CancellationException, which runs
            // handleJobFailure at once; for CompletableFuture the true flag does not interrupt the
            // pool thread, so the Fun keeps running but its result is not recorded. It returns
            // false once the future has already completed.
            boolean cancelled = runningJob.cancel(true);
            if (cancelled) {
                runningJobs.remove(jobKey);
                if (job != null) {
                    deletePersistedJob(context, job);
                }
            } else {
                printMessage(context.getLanguage().translate(ApplicationMessage.IMPOSSIBLE_TERMINATE_JOB), TelbetixMessage.TelbetixMessageGravity.ERROR); // could not be canceled
            }
        }
    }

    /**
     * The record is removed, so a later MAT.STA finds no job and offers to execute it again.
     */
    private void deletePersistedJob(final ExecutionContext context, MaterializedFunJob job) {
        job.setStatus(FunStatus.FAILED);
        job.setLastExecution(LocalDateTime.now());
        job.setErrorMessage(context.getLanguage().translate(ApplicationMessage.JOB_TERMINATED));
        trackingDAO.deleteMaterializedFunJob(job);
        printMessage(context.getLanguage().translate(ApplicationMessage.JOB_TERMINATED), TelbetixMessage.TelbetixMessageGravity.INFO);
    }

    //The record is identified by the user, app, fun and con
    private String buildJobKey(String fun, String con, String user, String app) {
        // Only the user is lowercased; app, Fun and Con stay case-sensitive, so "Con(A)" and
        // "Con(a)" give different jobs.
        String combined = user.toLowerCase() + "|" + app + "|" + fun + "|" + con;
        try {
            // SHA-256 yields 32 bytes, written as 64 lowercase hex characters.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(combined.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                // Masking with 0xff turns a negative byte into 0 to 255, e.g. -1 becomes "ff", and
                // a single digit such as "a" for 0x0a is padded to "0a".
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("SHA-256 algorithm not available, falling back to simple concatenation", e);
            // The fallback key is the readable joined string, not a hash.
            return combined;
        }
    }

    private void printMessage(String msg, TelbetixMessage.TelbetixMessageGravity gravity) {
        printer.printMessage(TelbetixMessageBuilder.builder().message(msg).mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(gravity).build());
    }

    /**
     * obj becomes the node value, fun the call to run and value the translated label shown.
     */
    private void printActionNode(String obj, String fun, String value) throws Exception {
        printer.printTelbetixDataNode(out, TelbetixDataNodeBuilder.builder().obj("", "").value(obj).fun(fun).decode(value).build(), false);
    }

    /**
     * Returns a {@code CompletableFuture} that completes with the result of the
     * provided {@link Fun}. This method handles retrieving the appropriate service,
     * building the execution context, and invoking the service function.
     *
     * @param fun the {@link Fun} to be executed asynchronously
     * @param context the {@link ExecutionContext} providing the environment
     * @param timeout the execution timeout in milliseconds
     * @return a {@link CompletableFuture} that resolves to the result of the
     * execution of the provided {@link Fun}, or completes exceptionally with a
     * {@link RuntimeException} if an error occurs during the execution
     */
    private CompletableFuture<TelbetixDataStructure> submitJob(final Fun fun, final ExecutionContext context, final int timeout) {
        // Runs on this instance's own pool rather than the common pool; any exception from the
        // supplier completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
                    try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                        String service = fun.getService();
                        Registry registry = context.getApp().getRegistry();
                        Class<? extends TelbetixDataStructure> targetClass = TelbetixDataStructureType.getFromCode(fun.getComponent())
                                .getManagementClass();
                        TelbetixDataStructure response;
                        // services handled by the AS400 proxy (or by it as default handler) run sessionless
                        if (registry.getServices().getOrDefault(service, registry.getDefaultHandler()).startsWith("me-java-as400proxy")) {
                            //create the sessionless execution context
                            ExecutionContext sessionlessContext = new ExecutionContext();
                            sessionlessContext.setApp(context.getApp());
                            sessionlessContext.setLanguage(context.getLanguage());
                            sessionlessContext.setUser(KokosUserMapper.fromDTO(KokosUserMapper.toDTO(context.getUser())));
                            // A copy of the user gets just these two properties, the caller's keeps its own; Map.of
                            // rejects a null value, so a user without AS400_CCSID fails here. The
                            // queue timeout is in seconds: 300000 ms gives "300".
                            sessionlessContext.getUser().setProperties(Map.of("AS400_CCSID", context.getUser().getProperties().get("AS400_CCSID"),
                                    "AS400_DATAQ_TIMEOUT", String.valueOf(timeout / 1000)));
                            LOGGER.info("Executing sessionless fun: " + fun);
                            // The sessionless context carries the same app and language as the
                            // caller's, but a user copy holding only the two properties set above.
                            response = sessionlessContext.executeFunWithTimeout(fun, targetClass, timeout);
                        } else {
                            response = context.executeFunWithTimeout(fun, targetClass, timeout);
                        }
                        return response;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt(); // Restore the interrupted status
                        throw new RuntimeException(context.getLanguage().translate(ApplicationMessage.JOB_INTERRUPTED), e);
                    } catch (Exception e) {
                        // Every other failure is wrapped with the generic translated message,
                        // keeping the original as the cause.
                        throw new RuntimeException(context.getLanguage().translate(ApplicationMessage.GENERIC_ERROR), e);
                    }
                }, executorService
        );
    }

}
