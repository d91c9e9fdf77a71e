/*
 * Declares the six entity operations a service implements. RestApiHandler creates the subclass for
 * each request, naming it by simple class name in the services package and using its no-argument
 * constructor. It maps GET with and without an id, POST, PUT and DELETE onto these methods. Any
 * exception propagates to the handler, which turns it into an HTTP status.
 */
package com.telbetix.kokos.sdk.entity;

import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;
import java.util.List;

/** A service exposing one entity; the HTTP entity routes call these methods. */
public abstract class KokosEntityDAOService {

    public abstract EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, String id)
            throws Exception;

    public abstract Iterator<EntitySlice> findMany(ExecutionContext context, EntityContext entityContext,
            List<String> ids) throws Exception;

    public abstract Iterator<EntitySlice> find(ExecutionContext context, EntityContext entityContext) throws Exception;

    public abstract EntitySlice create(ExecutionContext executionContext, EntityContext entityContext,
            EntitySlice slice) throws Exception;

    public abstract void update(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice)
            throws Exception;

    public abstract void delete(ExecutionContext executionContext, EntityContext entityContext, String id)
            throws Exception;
}
