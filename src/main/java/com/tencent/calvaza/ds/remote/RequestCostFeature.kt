/*
 * Times and audits each outgoing HttpClient call by hooking Ktor's request, send, receive and
 * response pipelines. When the coroutine carries an audit context, a begin in an early phase
 * stores its returned index in the request's attributes. A later phase looks that index up before
 * calling end, so an end runs only if its begin ran for the same request. In debug mode one start
 * time is stamped in the first request phase, and each later debug log reports milliseconds since
 * that stamp, so the costs add up across phases rather than being per phase.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.audit.AuditResult
import com.tencent.calvaza.ds.audit.getAuditContext
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.getCostInMill
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.http.contentLength
import io.ktor.http.encodedPath
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes

/**
 * Log tag shared by every debug line below.
 */
const val INTERCEPTOR_COST_KEY = "RequestCostFeature"

/**
 * Stored only in debug mode, in the first request phase; getCostTime reads it, so it must be set
 * before any debug log runs.
 */
private val RequestStartTimestampAttributeKey =
    AttributeKey<CurrentTime>("DataSourceRequestStartTimestamp")

/**
 * Holds the index returned by begin so the Send phase can end the same audit item; it is absent
 * when there was no audit context.
 */
private val AuditItemIndexForRequestAttributeKey =
    AttributeKey<Int>("DataSourceAuditItemIndexForRequest")

private val AuditItemIndexForSendAttributeKey =
    AttributeKey<Int>("DataSourceAuditItemIndexForSend")


private val AuditItemIndexForResponseAttributeKey =
    AttributeKey<Int>("DataSourceAuditItemIndexForResponse")

/**
 * Uses the non-null attribute get, which throws if the start time was never stored. Every caller
 * runs only under isDebugMode, after the request Before phase has set the stamp.
 */
private fun getCostTime(attributes: Attributes): Long =
    getCostInMill(attributes[RequestStartTimestampAttributeKey])

/**
 * Interceptors are registered in Ktor's phase order for each pipeline. Debug-only phases are not
 * installed at all when isDebugMode is false, instead of being checked on every call.
 */
internal fun RequestCostFeature(
    isDebugMode: Boolean
): HttpClient.() -> Unit = {
    requestPipeline.intercept(HttpRequestPipeline.Before) {
        // The audit item opened here stays open until Send ends it, so it spans State, Transform
        // and Render. The body's toString is recorded as its parameter.
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.put(
                AuditItemIndexForRequestAttributeKey,
                auditContext.begin(
                    stage = 2,
                    key = context.url.encodedPath,
                    param = context.body.toString()
                )
            )
        }
        // The stamp is taken after the audit begin, so the measured costs exclude the audit
        // bookkeeping in this phase.
        if (isDebugMode) {
            context.attributes.put(RequestStartTimestampAttributeKey, CurrentTime())
        }
    }

    if (isDebugMode) {
        // Each of these logs the time since the start stamp. For example, 3 ms at State and then 7
        // ms at Render means Transform and Render together took 4 ms.
        requestPipeline.intercept(HttpRequestPipeline.State) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: request pipeline start cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }

        requestPipeline.intercept(HttpRequestPipeline.Transform) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: request pipeline trans cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }

        requestPipeline.intercept(HttpRequestPipeline.Render) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: request pipeline render cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }
    }

    requestPipeline.intercept(HttpRequestPipeline.Send) {
        val url = context.url.encodedPath
        if (isDebugMode) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: request pipeline cost ${getCostTime(context.attributes)} ms, url=${url}"
            )
        }
        // With no stored index, begin was skipped, so end is not called.
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.getOrNull(AuditItemIndexForRequestAttributeKey)
                ?.also { auditItemIndexForRequest ->
                    auditContext.end(auditItemIndexForRequest)
                }
        }
    }

    sendPipeline.intercept(HttpSendPipeline.Before) {
        val url = context.url.encodedPath
        // The stage 3 item, keyed by path only, opens before the engine sends and closes in the
        // send Receive phase below, so it spans the exchange with the engine.
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.put(
                AuditItemIndexForSendAttributeKey,
                auditContext.begin(
                    stage = 3,
                    key = url
                )
            )
        }
        if (isDebugMode) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: send pipeline start cost ${getCostTime(context.attributes)} ms, url=${url}"
            )
        }
    }

    if (isDebugMode) {
        sendPipeline.intercept(HttpSendPipeline.State) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: send pipeline state cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }

        sendPipeline.intercept(HttpSendPipeline.Monitoring) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: send pipeline monitor cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }

        sendPipeline.intercept(HttpSendPipeline.Engine) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: send pipeline cost ${getCostTime(context.attributes)} ms, url=${context.url.encodedPath}"
            )
        }
    }

    sendPipeline.intercept(HttpSendPipeline.Receive) {
        val url = context.url.encodedPath
        if (isDebugMode) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: send pipeline receive cost ${getCostTime(context.attributes)} ms, url=${url}"
            )
        }
        // Here the stored send index is only checked for presence; it is not passed to end.
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.getOrNull(AuditItemIndexForSendAttributeKey)
                ?.also {
                    auditContext.end(3)
                }
        }
    }

    if (isDebugMode) {
        // Uses the response's own request and response timestamps, in milliseconds, rather than
        // the debug start stamp.
        receivePipeline.intercept(HttpReceivePipeline.After) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: receive pipeline after req=${it.requestTime}, resp=${it.responseTime}, cost=${it.responseTime.timestamp - it.requestTime.timestamp}"
            )
        }
    }

    responsePipeline.intercept(HttpResponsePipeline.Receive) {
        // The path is read through context.request because this pipeline's context is the call,
        // not a request builder.
        val url = context.request.url.encodedPath
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.put(
                AuditItemIndexForResponseAttributeKey,
                auditContext.begin(
                    stage = 5,
                    key = url
                )
            )
        }
        if (isDebugMode) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: response pipeline start cost ${getCostTime(context.attributes)} ms, url=${url}"
            )
        }
    }

    responsePipeline.intercept(HttpResponsePipeline.After) {
        val url = context.request.url.encodedPath
        if (isDebugMode) {
            logger.debug(
                INTERCEPTOR_COST_KEY,
                "intercept: response pipeline cost ${getCostTime(context.attributes)} ms, url=${url}"
            )
        }
        // Closes the stage 5 item with the response details; a missing Content-Length is recorded
        // as 0.
        getAuditContext(coroutineContext)?.also { auditContext ->
            context.attributes.getOrNull(AuditItemIndexForResponseAttributeKey)
                ?.also {
                    auditContext.end(
                        5,
                        context.response.run {
                            // contentLength is a Long?, and toInt keeps only the low 32 bits for
                            // lengths beyond the Int range.
                            AuditResult(
                                contentLength()?.toInt() ?: 0,
                                status.value,
                                status.description
                            )
                        }
                    )
                }
        }
    }
}
