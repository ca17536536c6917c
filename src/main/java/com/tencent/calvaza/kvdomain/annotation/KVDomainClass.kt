package com.tencent.calvaza.kvdomain.annotation

/**
 * Marks a key-value domain class (the generated KV* classes in kvDomain.generate and the
 * hand-written ones): its fields are kept in the key-value store, in the table [tableName] (the
 * class's own name when empty).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class KVDomainClass(val tableName: String = "")
