package com.telbetix.kokos.sdk.dao;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracking outside batch jobs, or when the tracking store does not answer: the log only.
 */
public class FallbackTrackingDAO implements TrackingDAO {

    private static final Logger LOGGER = LoggerFactory.getLogger(FallbackTrackingDAO.class);

    @Override
    public void trackFun(String meId, ExecutionContext context, Fun fun, FunStatus status, Throwable error) {
        LOGGER.debug("{} {} {}", meId, status, fun, error);
    }
}
