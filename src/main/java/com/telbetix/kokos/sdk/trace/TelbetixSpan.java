package com.telbetix.kokos.sdk.trace;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;

import org.slf4j.MDC;

/**
 * Holds at most one open span and its scope; use in try-with-resources so the scope is always
 * closed on the thread that opened it.
 */
public class TelbetixSpan implements AutoCloseable {

    /**
     * Read once at class load; a null value is passed straight to getTracer.
     */
    private static final String TRACE_SERVICE_NAME = System.getenv("OTEL_SERVICE_NAME");
    private Span span;
    private Scope scope;
    /**
     * Each key is copied from the MDC into baggage and onto the span as "telbetix.<key>", for example
     * "telbetix.user".
     */
    private static final String[] DEFAULT_ATTRIBUTES = new String[]{"sessionId", "app", "user", "fun"};

    /**
     * Starts a new span and an associated scope.
     * Ensures previous scope and span are closed.
     * Sets the properties of the span and the scope.
     *
     * @param spanName the name of the span to be started.
     * @return the current instance of the TelbetixSpan.
     */
    public TelbetixSpan startSpan(String spanName) {
        //Ensures previous scope and span are closed
        if (this.span != null) {
            // Starting again on the same instance first closes the old scope and ends the old
            // span, so they are never left open.
            endSpan();
        }
        //Sets the properties of the span and the scope
        createSpan(spanName, null);
        return this;
    }

    /**
     * Starts a new span with attributes and an associated scope.
     * Ensures previous scope and span are closed.
     * Sets the properties of the span and the scope.
     * @deprecated This method is deprecated. Use startSpan(String spanName) instead.
     * @param spanName   the name of the span to be started.
     * @param attributes the attributes to be set on the span.
     * @return the current instance of the TelbetixSpan.
     */
    @Deprecated
    public TelbetixSpan startSpan(String spanName, Attributes attributes) {
        //Ensures previous scope and span are closed
        if (this.span != null) {
            endSpan();
        }
        //Sets the properties of the span and the scope
        createSpan(spanName, attributes);
        return this;
    }

    private void createSpan(String spanName, Attributes attributes) {
        // Create and configure the span builder
        SpanBuilder spanBuilder = GlobalOpenTelemetry.getTracer(TRACE_SERVICE_NAME).spanBuilder(spanName);
        if (attributes != null) {
            spanBuilder.setAllAttributes(attributes);
        }

        // The parent is whatever context is current on this thread, so nesting follows makeCurrent
        // order.
        Context parentContext = Context.current();
        Baggage parentBaggage = Baggage.fromContext(parentContext);
        BaggageBuilder baggageBuilder = parentBaggage.toBuilder();
        boolean baggageChanged = false;

        // Populate baggage with common attributes
        for (String key : DEFAULT_ATTRIBUTES) {
            String value = parentBaggage.getEntryValue(key);
            // Values already in the parent baggage win; the MDC fills only absent or empty keys.
            if (value == null || value.isEmpty()) {
                // Truncated first because baggage is sent in HTTP headers.
                value = TelbetixSpanUtils.truncateBaggageEntry(MDC.get(key));
                if (value != null && !value.isEmpty()) {
                    baggageBuilder.put(key, value);
                    spanBuilder.setAttribute(String.format("telbetix.%s", key), value);
                    baggageChanged = true;
                }
            }
        }

        // Start a new span and set it as the current context
        this.span = spanBuilder.startSpan();
        Context nextContext = parentContext.with(span);

        // Update the context with the new baggage if it has changed
        if (baggageChanged) {
            nextContext = nextContext.with(baggageBuilder.build());
        }

        // Set the current scope
        this.scope = nextContext.makeCurrent();
    }

    /**
     * Sets a string attribute in the span.
     * Checks if span is open before setting.
     *
     * @param key   the attribute key.
     * @param value the attribute value.
     * @return the current instance of the TelbetixSpan.
     */
    public TelbetixSpan setAttribute(String key, String value) {
        // Sets a string attribute in the span
        if (this.span != null) {
            this.span.setAttribute(key, value);
        }
        return this;
    }

    /**
     * Sets a long attribute in the span.
     * Checks if span is open before setting.
     *
     * @param key   the attribute key.
     * @param value the attribute value.
     * @return the current instance of the TelbetixSpan.
     */
    public TelbetixSpan setAttribute(String key, long value) {
        // Sets a long attribute in the span
        if (this.span != null) {
            this.span.setAttribute(key, value);
        }
        return this;
    }

    /**
     * Sets a double attribute in the span.
     * Checks if span is open before setting.
     *
     * @param key   the attribute key.
     * @param value the attribute value.
     * @return the current instance of the TelbetixSpan.
     */
    public TelbetixSpan setAttribute(String key, double value) {
        // Sets a double attribute in the span
        if (this.span != null) {
            this.span.setAttribute(key, value);
        }
        return this;
    }

    /**
     * Sets a boolean attribute in the span.
     * Checks if span is open before setting.
     *
     * @param key   the attribute key.
     * @param value the attribute value.
     * @return the current instance of the TelbetixSpan.
     */
    public TelbetixSpan setAttribute(String key, boolean value) {
        // Sets a boolean attribute in the span
        if (this.span != null) {
            this.span.setAttribute(key, value);
        }
        return this;
    }

    /**
     * Ends the current span and scope.
     * Closes the scope first, then ends the span.
     * If there is no current span, nothing will happen by the call of this method (no exceptions).
     *
     */
    public void endSpan() {
            // Scope is closed before the span ends so the current context stops pointing at the
            // span; fields are nulled so a second call does nothing.
            if (this.scope != null) {
                this.scope.close();
                this.scope = null;
            }
            if (this.span != null) {
                this.span.end();
                this.span = null;
            }
    }

    @Override
    public void close() {
        endSpan();
    }

}
