package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.batch.BatchUtils;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Service whose FUNs are all handled by a single execute method instead of methods annotated with
 * {@link com.telbetix.kokos.sdk.model.ServiceMethod}. This will generate {@link Fun} tracking for scheduling monitoring purpose
 */
public abstract class KokosFallbackService extends KokosService {

  /**
   * Every FUN is tracked as RUNNING, then COMPLETED or FAILED, regardless of its function name.
   */
  @Override
  public void execute(final Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter dataStructurePrinter)
      throws Throwable {
    this.printer = dataStructurePrinter;
    this.out = out;
    String meId = MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId();
    BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.RUNNING, null);
    Class<?>[] parametersTypes = new Class<?>[]{Fun.class, ExecutionContext.class};
    Method method;
    try {
      // getMethod always finds the abstract two-argument overload, so no NoSuchMethodException is
      // expected for a concrete subclass.
      method = this.getClass().getMethod("execute", parametersTypes);
      method.invoke(this, fun, context);
    } catch (InvocationTargetException e){
      BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.FAILED, e);
      throw e.getCause();
    }
    // Reached only when the invoked method returned normally.
    BatchUtils.getTrackingDAO(context).trackFun(meId, context, fun, FunStatus.COMPLETED, null);
  }

  /**
   * The developer must override this method with the business logic you want to perform.
   *
   * @param fun     the {@link Fun} to be executed
   * @param context the execution context
   */
  public abstract void execute(final Fun fun, ExecutionContext context) throws Exception;

}
