package com.telbetix.kokos.service;

import com.telbetix.kokos.model.Flow;
import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.SourceManager;
import com.telbetix.kokos.util.FlowUtils;

import java.nio.file.Paths;

/**
 * The flow service: runs flows of funs with {@link FlowUtils}.
 */
@DocsService(name = "KS_194_05")
public class KS_194_05 extends KokosService {

    /**
     * INPUT is a flow fun (component FLU). Its flow is SCP_A11/&lt;obj1 K&gt;.yaml of the app's
     * libraries when they hold it, else the legacy script that the flow fun itself answers; the
     * messages of its steps are the answer.
     */
    @ServiceMethod("FLU.ESE")
    @DocsServiceMethod(component = "FBK", function = "FLU.ESE", description = "Runs the flow of the flow fun in INPUT")
    public void executeFlow(Fun fun, ExecutionContext context) throws Exception {
        Fun flowFun = Fun.fromString(fun.getINPUT());
        String flowName = flowFun.getObj1().getK();
        Flow flow = SourceManager.findFilePath(context.getApp().getLibraries(), Paths.get("SCP_A11", flowName + ".yaml")) != null
                ? FlowUtils.loadFlowConfigurationFromYaml(flowName, flowFun, context)
                : FlowUtils.loadFlowConfigurationFromLegacyScript(flowFun, context);
        writeMessage(FlowUtils.executeFlow(flow, context, 0).toArray(new TelbetixMessage[0]));
    }
}
