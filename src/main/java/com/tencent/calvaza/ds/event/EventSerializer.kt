package com.tencent.calvaza.ds.event

/**
 * Marks the data an EventBus carries: each bus is typed by the kind of event it sends.
 */
interface EventSerializer
