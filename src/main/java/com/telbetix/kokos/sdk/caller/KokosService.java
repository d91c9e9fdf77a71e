/*
 * Base for services that run a FUN. execute picks the public method whose ServiceMethod value
 * equals the FUN's function name and invokes it with the FUN and context. It records progress
 * through the tracking DAO as RUNNING, then as COMPLETED or FAILED. execute also stores the
 * printer and output stream in instance fields, and the write helpers below read them, so those
 * helpers work only after execute has run on this instance. Subclasses such as the fallback and
 * callable services override execute with their own dispatch.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.exception.KokosNotFoundException;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixAction;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.model.data.TelbetixSetup;
import com.telbetix.kokos.sdk.model.data.TelbetixVariable;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.batch.BatchUtils;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Rapresents a Telbetix Service
 *
 */
public abstract class KokosService {

    /**
     * Set at the start of each execute call and read by every write helper; null before the first
     * call.
     */
    protected TelbetixDataStructurePrinter printer;
    protected OutputStream out;

    public void execute(final Fun fun, ExecutionContext context, OutputStream out,
                        TelbetixDataStructurePrinter dataStructurePrinter) throws Throwable {

        this.printer = dataStructurePrinter;
        this.out = out;
        // The id read here is passed to each tracking call of this run.
        String meId = MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId();
        BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.RUNNING, null);

        // Reflection code to get the method with the @ServiceMethod that is requested by fun
        Method[] methods = this.getClass().getMethods();
        Method method = null;
        for (Method m : methods) {
            if (m.isAnnotationPresent(ServiceMethod.class)) {
                ServiceMethod funMethod = m.getAnnotation(ServiceMethod.class);
                if (funMethod != null && funMethod.value().equals(fun.getFunction())) {
                    method = m;
                    break;
                }
            }
        }

        if (method != null) {
            try {
                // The target is invoked with exactly (fun, context), so a ServiceMethod must
                // accept those two arguments in that order.
                method.invoke(this, fun, context);
            } catch (InvocationTargetException e) {
                BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.FAILED, e);
                throw e.getCause();
            }
        } else {
            // With no matching method, the exception is tracked as FAILED and thrown; function X
            // on service S gives "Method X not declared for service S".
            Throwable e = new KokosNotFoundException("Method " + fun.getFunction() + " not declared for service "
                    + fun.getService());
            BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.FAILED, e);
            throw e;
        }
        // COMPLETED is recorded only when the invoke returned normally.
        BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.COMPLETED, null);
    }

   // *********************************
   // ****** Telbetix Printer Utils ******
   // *********************************


    public void writeDataNode(TelbetixDataNode node, boolean honorPagination) throws Exception {
        printer.printTelbetixDataNode(this.out, node, honorPagination);
    }

    public void writeDataNodeClosure() throws Exception {
        printer.printTelbetixDataNodeClosure(this.out);
    }

    public void writeDataColumns(List<TelbetixDataColumn> dataColumns) throws Exception {
        printer.printTelbetixDataColumns(this.out, dataColumns);
    }

    public void writeDataColumn(TelbetixDataColumn dataColumn) throws Exception {
        printer.printTelbetixDataColumn(this.out, dataColumn);
    }

    public void writeDataRow(TelbetixDataRow dataRow) throws Exception {
        printer.printTelbetixDataRow(this.out, dataRow);
    }

    /**
     * Unlike the stream-based writers above, this and the helpers below hand only the data to the
     * printer, which decides where it goes.
     */
    public void writeMessage(TelbetixMessage... msg) throws Exception {
        printer.printMessage(msg);
    }

    public void writeRawData(String rawData) throws Exception {
        printer.printTelbetixRawData(this.out, rawData);
    }

    public void writeButtons(List<TelbetixDataNode> buttons) throws Exception {
        printer.printButtons(buttons);
    }

    public void writeSch(TelbetixSch sch) {
        printer.printTelbetixSch(sch);
    }

    public void writeLayout(TelbetixLayout layout) {
        printer.printTelbetixLayout(layout);
    }

    public void writeAction(TelbetixAction... action) {
        printer.printAction(action);
    }

    public void writeSetup(TelbetixSetup setup) {
        printer.printSetup(setup);
    }

    public void writeVariable(TelbetixVariable... variable) {
        printer.printVariable(variable);
    }

}
