package com.tencent.calvaza.kvdomain.annotation

/**
 * Marks the generated abstract delegate (KV*Delegate) that holds the storage code of a
 * [KVDomainClass] class.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class KVDomainDelegate
