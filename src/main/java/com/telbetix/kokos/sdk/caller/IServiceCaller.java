package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.io.OutputStream;

/**
 * Internal only use
 */
public interface IServiceCaller {
  /**
   * Dispatch a Fun to micro executor main dispatcher
   *
   * @param fun
   * @param context
   * @param out
   * @param flush
   * @throws Exception
   */
  void dispatch(final Fun fun, ExecutionContext context, OutputStream out, boolean flush) throws Exception;

  /**
   * Dispatch a Fun to micro executor main dispatcher
   *
   * @param fun
   * @param context
   * @param out
   * @param flush
   * @param timeout
   * @throws Exception
   */
  void dispatchWithTimeout(final Fun fun, ExecutionContext context, OutputStream out, boolean flush, Integer timeout)
      throws Exception;
}
