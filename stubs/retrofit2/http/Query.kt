// Stand-in for the app's Retrofit fork's @Query (the fork is not served): a query parameter of the request URL;
// a null value is left out, an Iterable or array adds one parameter per item. Kotlin, so that callers may pass
// `encoded` by position (`@Query("gender", false)`).
package retrofit2.http

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val value: String, val encoded: Boolean = false)
