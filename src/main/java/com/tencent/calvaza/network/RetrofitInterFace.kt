package com.tencent.calvaza.network

/**
 * Marks the interface that holds a service's Retrofit declarations (the base service). The service
 * factories look for it among a service class's interfaces to find the declared request methods
 * (and their InterceptField parameters) behind a proxied service.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class RetrofitInterFace
