/*
 * Runs a flow, an ordered list of fun strings, one step at a time inside a single
 * ExecutionContext, and builds flows from a legacy script fun or a YAML file. Each step is parsed,
 * executed through the context and turned into TelbetixMessages, then any actions in its response
 * run as extra funs; progress goes to a FlowTrackingDAO as RUNNING, COMPLETED or FAILED. The
 * setup's stopOnError flag decides whether a failure throws at once or becomes an ERROR message
 * and the loop goes on. The loaders create a FlowContext only when none has a flow id, so
 * sub-flows keep the parent's.
 */
package com.telbetix.kokos.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.dao.FlowTrackingDAO;
import com.telbetix.kokos.model.Flow;
import com.telbetix.kokos.model.FlowSetup;
import com.telbetix.kokos.model.Loa11Script;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FlowContext;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.model.data.TelbetixAction;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructureType;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTree;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowUtils {
    private final static Logger LOGGER = LoggerFactory.getLogger(FlowUtils.class);
    /**
     * Shared by all calls: set once a probe succeeds and reused from then on; while probes fail it
     * stays null, so each later call probes again.
     */
    private static FlowTrackingDAO trackingDAO;
    private static final String SCP_A11 = "SCP_A11";
    /**
     * Service used for the FLU.ESE fun that runs nested flows; being public and non-final, it can
     * be reassigned at runtime.
     */
    public static String FLOW_SERVICE_NAME = "KS_194_05";
    /**
     * Tracker whose trackFun does nothing, put in place of a null DAO so the step code never
     * checks for null.
     */
    private static final FlowTrackingDAO UNTRACKED = new FlowTrackingDAO() {
        @Override
        public void trackFun(ExecutionContext context, String fun, FunStatus status, String message) {
        }
    };

    /**
     * The level argument is passed on as the zero-based starting step, so 0 runs every fun from
     * the first; the DAO from getTrackingDAO may be null.
     */
    public static List<TelbetixMessage> executeFlow(Flow flow, ExecutionContext context, int level) throws Exception {
        return executeFlow(flow, context, level, getTrackingDAO(context));
    }

    /**
     * startingStep is a zero-based index into the flow's fun list; messages and tracking use the
     * one-based step number i + 1. A null DAO leaves the steps untracked.
     */
    public static List<TelbetixMessage> executeFlow(Flow flow, ExecutionContext context, int startingStep, FlowTrackingDAO dao) throws Exception {
        dao = dao != null ? dao : UNTRACKED;
        // Throws before any step runs when the flow or its fun list is null or empty; a
        // startingStep at or past the list size just returns an empty list.
        validateFlow(flow, context);
        List<TelbetixMessage> messages = new ArrayList<>();
        boolean stopOnError = isStopOnError(flow);

        List<String> funList = flow.getFun();
        for (int i = startingStep; i < funList.size(); i++) {
            String funStr = funList.get(i);
            // Null means parsing failed with stopOnError off; the error is already in messages, so
            // this step is skipped.
            Fun fun = parseFunSafely(funStr, context, stopOnError, messages, i + 1, dao);
            if (fun == null) continue;
            // Avoids recursions of loa11 flows. If current fun is already the parent flow, the execution is skipped
            if (fun.toString().equals(context.getFlowContext().getFun())) {
                dao.trackFun(context, fun.toString(), FunStatus.COMPLETED, null);
                continue;
            }
            //Flow continuation inside nested Flow management
            TelbetixDataStructure response;
            // A FLU step is never executed as itself: the whole step string becomes the INPUT of
            // an FBK fun on FLOW_SERVICE_NAME.
            if (fun.getComponent().equals("FLU")) {
                //Inner flows are inserted as func params and managed by the FLU.ESE fun
                Fun fluFun = Fun.builder().withComponent("FBK").withService(FLOW_SERVICE_NAME).withFunction("FLU.ESE").withINPUT(funStr);
                response = executeFunInsideFlow(context, fluFun, stopOnError, messages, i + 1, dao);
            } else {
                response = executeFunInsideFlow(context, fun, stopOnError, messages, i + 1, dao);
            }
            // A null response comes from a failed execution or unparseable output with stopOnError
            // off; no actions run for it.
            if (response != null) {
                executeActionsFromResponse(response, context, stopOnError, messages, i + 1, dao);
            }
        }

        // Messages are in step order, with one SUCCESS INFO entry for each executed fun whose
        // response had no messages.
        return messages;
    }

    private static void validateFlow(Flow flow, ExecutionContext context) throws Exception {
        if (flow == null || flow.getFun() == null || flow.getFun().isEmpty()) {
            throw new Exception("No fun to process inside flow " + context.getFlowContext().getFlowName());
        }
    }

    /**
     * A flow without a setup goes on past errors.
     */
    private static boolean isStopOnError(Flow flow) {
        FlowSetup setup = flow.getSetup();
        return setup != null && setup.isStopOnError();
    }

    private static Fun parseFunSafely(String funStr, ExecutionContext context, boolean stopOnError, List<TelbetixMessage> messages, int step, FlowTrackingDAO dao) throws Exception {
        String flowName = context.getFlowContext().getFlowName();
        try {
            Fun fun;
            // An A( step is reparsed as F( with the rest unchanged, e.g. A(x) becomes F(x), then
            // wrapped by transformAtoF, and ID(flowName) is appended to its SS string.
            if (funStr.startsWith("A(")) {
                fun = transformAtoF(Fun.fromString("F(" + funStr.substring(2)));
                fun.setSS(fun.getSS() + " ID(" + flowName + ")");
            } else {
                fun = Fun.fromString(funStr);
            }
            // RUNNING is tracked with the raw step string only once parsing succeeds; later
            // COMPLETED or FAILED calls use fun.toString(), which differs for A( steps.
            dao.trackFun(context, funStr, FunStatus.RUNNING, null);
            return fun;
        } catch (RuntimeException e) {
            String errMsg = "Error parsing fun: " + funStr + " inside flow " + flowName;
            LOGGER.error(errMsg, e);
            if (stopOnError) {
                dao.trackFun(context, funStr, FunStatus.FAILED, null);
                throw new Exception(errMsg, e);
            } else {
                messages.add(writeMessage(step, funStr, errMsg, TelbetixMessage.TelbetixMessageGravity.ERROR));
                return null;
            }
        }
    }

    /**
     * Runs each action's exec string as an extra fun under the same step number as the fun that
     * produced it; a null or empty exec is skipped.
     */
    private static void executeActionsFromResponse(TelbetixDataStructure response, ExecutionContext context, boolean stopOnError, List<TelbetixMessage> messages, int step, FlowTrackingDAO dao) throws Exception {
        if (response.getActions() == null || response.getActions().isEmpty()) {
            return;
        }

        for (TelbetixAction action : response.getActions()) {
            if (action.getExec() == null || action.getExec().isEmpty()) {
                continue;
            }
            try {
                Fun actionFun = Fun.fromString(action.getExec());
                LOGGER.info("Executing action fun: {} inside flow {}", actionFun, context.getFlowContext().getFlowName());
                // The flow context's count of funs to execute grows by one per action, so the
                // total covers action funs as well as flow steps.
                context.getFlowContext().setFunToExecute(context.getFlowContext().getFunToExecute() + 1);
                executeFunInsideFlow(context, actionFun, stopOnError, messages, step, dao);

            } catch (RuntimeException e) {
                String errMsg = "Error parsing action fun: " + action.getExec() + "  inside flow " + context.getFlowContext().getFlowName();
                if (stopOnError) throw new Exception(errMsg, e);
                messages.add(writeMessage(step, action.getExec(), errMsg, TelbetixMessage.TelbetixMessageGravity.ERROR));
                LOGGER.error(errMsg, e);
            }
        }
    }

    /**
     * Step 3, fun F(x), gravity INFO and text SUCCESS give "3: F(x) ---> INFO: SUCCESS"; the mode
     * is always IN.
     */
    private static TelbetixMessage writeMessage(int step, String fun, String msg, TelbetixMessage.TelbetixMessageGravity gravity) {
        return TelbetixMessageBuilder.builder()
                .message(step + ": " + fun + " ---> " + gravity + ": " + msg)
                .mode(TelbetixMessage.TelbetixMessageMode.IN)
                .gravity(gravity)
                .build();
    }

    /**
     * Returns the parsed response, or null when execution fails or the output can't be parsed and
     * stopOnError is off; COMPLETED is tracked only after the response messages are handled
     * without a throw.
     */
    private static TelbetixDataStructure executeFunInsideFlow(ExecutionContext context, Fun fun, boolean stopOnError, List<TelbetixMessage> messages, int step, FlowTrackingDAO dao) throws Exception {
        LOGGER.info("Executing fun: {} inside flow {}", fun, context.getFlowContext().getFlowName());

        byte[] stream;
        try {
            stream = context.executeFun(fun);
        } catch (Exception e) {
            // Any Exception from executeFun, checked or not, goes to the handler, which either
            // throws or returns null.
            return handleFunExecutionError(context, fun, e, stopOnError, messages, step, dao);
        }

        // A null from parseResponse still reaches handleResponseMessages, which records it as an
        // ERROR message for this step.
        TelbetixDataStructure response = parseResponse(context, stream, fun, stopOnError, dao);
        handleResponseMessages(context, fun, response, stopOnError, messages, step, dao);

        dao.trackFun(context, fun.toString(), FunStatus.COMPLETED, null);
        return response;
    }

    private static TelbetixDataStructure handleFunExecutionError(ExecutionContext context, Fun fun, Exception e, boolean stopOnError, List<TelbetixMessage> messages, int step, FlowTrackingDAO dao) throws Exception {
        // Without stopOnError the failed fun is still tracked as COMPLETED. The log uses
        // e.toString() when the exception has no message, but the ERROR entry uses getMessage() as
        // it is.
        if (stopOnError) {
            dao.trackFun(context, fun.toString(), FunStatus.FAILED, null);
            throw new Exception("Failed to execute fun: " + fun + " -> " + e.getMessage(), e);
        }
        dao.trackFun(context, fun.toString(), FunStatus.COMPLETED, null);
        LOGGER.warn("Failed to execute fun: {} -> {}", fun, e.getMessage() != null ? e.getMessage() : e.toString());
        messages.add(writeMessage(step, fun.toString(), e.getMessage(), TelbetixMessage.TelbetixMessageGravity.ERROR));
        return null;
    }

    private static TelbetixDataStructure parseResponse(ExecutionContext context, byte[] stream, Fun fun, boolean stopOnError, FlowTrackingDAO dao) throws Exception {
        // The component code picks the response class through TelbetixDataStructureType, so each
        // component is read into its own management class.
        Class<? extends TelbetixDataStructure> targetClass = TelbetixDataStructureType.getFromCode(fun.getComponent()).getManagementClass();
        try {
            return ObjectMapperWrapper.getReader().readValue(stream, targetClass);
        } catch (JsonParseException e) {
            if (stopOnError) {
                dao.trackFun(context, fun.toString(), FunStatus.FAILED, null);
                throw new Exception("Failed to execute fun: " + fun + " -> Component " + fun.getComponent() + " is not supported");
            }
            LOGGER.warn("Component {} is not supported for fun: {}", fun.getComponent(), fun);
            return null;
        }
    }

    private static void handleResponseMessages(ExecutionContext context, Fun fun, TelbetixDataStructure response, boolean stopOnError, List<TelbetixMessage> messages, int step, FlowTrackingDAO dao) throws Exception {
        // A null response is an unparseable one, an error; one with no messages counts as success
        // and adds one INFO message.
        if (response == null) {
            messages.add(writeMessage(step, fun.toString(), "Component " + fun.getComponent() + " is not supported", TelbetixMessage.TelbetixMessageGravity.ERROR));
            return;
        }
        if (response.getMessages() == null || response.getMessages().isEmpty()) {
            messages.add(writeMessage(step, fun.toString(), "SUCCESS", TelbetixMessage.TelbetixMessageGravity.INFO));
            return;
        }

        // Each message keeps its own gravity. ERROR and UNAUTHORIZED count as errors, and under
        // stopOnError the first one marks the fun FAILED and throws; messages before it stay in
        // the list and those after it are dropped.
        for (TelbetixMessage msg : response.getMessages()) {
            boolean isError = msg.getGravity() == TelbetixMessage.TelbetixMessageGravity.ERROR || msg.getGravity() == TelbetixMessage.TelbetixMessageGravity.UNAUTHORIZED;

            if (stopOnError && isError) {
                dao.trackFun(context, fun.toString(), FunStatus.FAILED, msg.getMessage());
                throw new Exception("Failed to execute fun: " + fun + " -> " + msg.getMessage());
            }
            // Every message that doesn't stop the flow is logged at warn level, INFO ones
            // included.
            LOGGER.warn("Message during execution of fun: {} -> {}", fun, msg.getMessage());
            messages.add(writeMessage(step, fun.toString(), msg.getMessage(), msg.getGravity()));
        }
    }

    /**
     * Builds a flow by running the fun itself for a TelbetixDataTree whose children each give one
     * step string; the fun's component selects the setup options, where StopOnErr set to Yes in
     * any case turns on stopOnError, and anything else leaves it off.
     */
    public static Flow loadFlowConfigurationFromLegacyScript(Fun fun, ExecutionContext context) throws Exception {
        Flow flow = new Flow();
        FlowSetup setup = new FlowSetup();
        // For FLU.OGG, in any case, the name joins the first object's T, P and K, e.g. A, B and C
        // give ABC; any other function uses K alone.
        String flowName = fun.getFunction().equalsIgnoreCase("FLU.OGG") ? fun.getObj1().getT() + fun.getObj1().getP() + fun.getObj1().getK() : fun.getObj1().getK();
        TelbetixDataTree tree = context.executeFun(fun, TelbetixDataTree.class);
        flow.setFun(new ArrayList<>());
        tree.getChildren().forEach(f -> flow.getFun().add(f.getFun()));

        Map<String, String> setupOptions = tree.getSetup() != null ? tree.getSetup().getOptions().get(fun.getComponent()).getFirst() : new HashMap<>();
        boolean stopOnError = setupOptions.getOrDefault("StopOnErr", "No").equalsIgnoreCase("Yes");
        setup.setStopOnError(stopOnError);

        flow.setSetup(setup);

        // Only a top-level call creates a FlowContext, holding a new UUID, the name, the step
        // count and this fun's string; executeFlow compares steps against that string to skip a
        // step that would rerun its own flow.
        if (context.getFlowContext().getFlowId() == null || context.getFlowContext().getFlowId().isEmpty()) { //Is not a sub-flow
            FlowContext flowContext = new FlowContext(UUID.randomUUID().toString(), flowName, flow.getFun().size(), fun.toString());
            context.setFlowContext(flowContext);
        }

        return flow;
    }

    /**
     * Looks up SCP_A11/<flowName>.yaml among the app libraries and copies its fun list and setup
     * into a new Flow, ignoring unknown YAML properties.
     */
    public static Flow loadFlowConfigurationFromYaml(String flowName, Fun fun, ExecutionContext context) throws Exception {
        final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Flow flow = new Flow();
        Path loa11FilePath = SourceManager.findFilePath(context.getApp().getLibraries(), Paths.get(SCP_A11, flowName + ".yaml"));

        // When the file is not found, the Flow is left as constructed.
        if (loa11FilePath != null && Files.exists(loa11FilePath)) {
            Loa11Script loa11Script = mapper.readValue(loa11FilePath.toUri().toURL(), Loa11Script.class);
            flow.setFun(loa11Script.getFun());
            FlowSetup setup = loa11Script.getFlowSetup();
            flow.setSetup(setup);
        }

        // Same top-level rule as the legacy loader: a sub-flow keeps its parent's FlowContext.
        if (context.getFlowContext().getFlowId() == null || context.getFlowContext().getFlowId().isEmpty()) { //Is not a sub-flow
            FlowContext flowContext = new FlowContext(UUID.randomUUID().toString(), flowName, flow.getFun().size(), fun.toString());
            context.setFlowContext(flowContext);
        }

        return flow;
    }


    /**
     * Returns the cached DAO, or probes a new FlowTrackingDAO against this context and caches it
     * if the probe succeeds; a failed probe returns null.
     */
    public static FlowTrackingDAO getTrackingDAO(ExecutionContext executionContext) {
        if (!isFlow(executionContext)) {
            if (trackingDAO == null) {
                LOGGER.warn("Database is not available");
            }
        }

        if (trackingDAO == null) {
            final FlowTrackingDAO flowDao = new FlowTrackingDAO();

            if (flowDao.probe(executionContext)) {
                trackingDAO = flowDao;
            } else {
                LOGGER.warn("Database is not available");
            }
        }

        return trackingDAO;
    }

    /**
     * A context counts as a flow when its FlowContext has a non-empty flow id.
     */
    public static boolean isFlow(ExecutionContext context) {
        FlowContext flowContext = context.getFlowContext();
        return flowContext.getFlowId() != null && !flowContext.getFlowId().isEmpty();
    }

    /**
     * Rewrites a fun as an INP fun whose INPUT names each part of the original in a labelled
     * bracket, empty when absent, e.g. component X, service Y and function Z start it with PG(X)
     * FU(Y) ME(Z); objects four to six give only their K. NOTIFY and SS carry over and G is set to
     * NFIR.
     */
    public static Fun transformAtoF(Fun aFun) {
        Fun fFun = new Fun();
        fFun.setComponent("INP");
        fFun.setService("B£_160_01");
        fFun.setFunction("");
        fFun.setP("Pos(Yes)");
        fFun.setINPUT(
                "PG(" + (aFun.getComponent() != null ? aFun.getComponent() : "") + ") " +
                        "FU(" + (aFun.getService() != null ? aFun.getService() : "") + ") " +
                        "ME(" + (aFun.getFunction() != null ? aFun.getFunction() : "") + ") " +
                        "T1(" + (aFun.getObj1() != null && aFun.getObj1().getT() != null ? aFun.getObj1().getT() : "") + ") " +
                        "P1(" + (aFun.getObj1() != null && aFun.getObj1().getP() != null ? aFun.getObj1().getP() : "") + ") " +
                        "K1(" + (aFun.getObj1() != null && aFun.getObj1().getK() != null ? aFun.getObj1().getK() : "") + ") " +
                        "T2(" + (aFun.getObj2() != null && aFun.getObj2().getT() != null ? aFun.getObj2().getT() : "") + ") " +
                        "P2(" + (aFun.getObj2() != null && aFun.getObj2().getP() != null ? aFun.getObj2().getP() : "") + ") " +
                        "K2(" + (aFun.getObj2() != null && aFun.getObj2().getK() != null ? aFun.getObj2().getK() : "") + ") " +
                        "T3(" + (aFun.getObj3() != null && aFun.getObj3().getT() != null ? aFun.getObj3().getT() : "") + ") " +
                        "P3(" + (aFun.getObj3() != null && aFun.getObj3().getP() != null ? aFun.getObj3().getP() : "") + ") " +
                        "K3(" + (aFun.getObj3() != null && aFun.getObj3().getK() != null ? aFun.getObj3().getK() : "") + ") " +
                        "K4(" + (aFun.getObj4() != null && aFun.getObj4().getK() != null ? aFun.getObj4().getK() : "") + ") " +
                        "K5(" + (aFun.getObj5() != null && aFun.getObj5().getK() != null ? aFun.getObj5().getK() : "") + ") " +
                        "K6(" + (aFun.getObj6() != null && aFun.getObj6().getK() != null ? aFun.getObj6().getK() : "") + ") " +
                        "D2(" + (aFun.getINPUT() != null ? aFun.getINPUT() : "") + ") " +
                        "PS(" + (aFun.getP() != null ? aFun.getP() : "") + ")"
        );

        fFun.setG("NFIR");
        fFun.setNOTIFY(aFun.getNOTIFY());
        fFun.setSS(aFun.getSS());
        return fFun;
    }
}
