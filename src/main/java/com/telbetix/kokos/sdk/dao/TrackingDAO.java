package com.telbetix.kokos.sdk.dao;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;

/**
 * Records the states of the funs a micro executor runs.
 */
public interface TrackingDAO {

    /**
     * @param error the failure of a FAILED fun, else null
     */
    void trackFun(String meId, ExecutionContext context, Fun fun, FunStatus status, Throwable error);
}
