/*
 * DSL helpers that each append one API to a list. Each helper makes a builder with the given name,
 * runs the block on that builder, and only then calls build, so everything the block configures is
 * included in the result.
 */
package com.tencent.calvaza.ds.rn

private const val TAG = "ReactNativeApi"
private const val KEY_RN_APP_ID = "rnAppId"


@ReactNativeMethodDsl
fun MutableList<ReactNativeApi<*>>.method(
    name: String,
    block: ReactNativeMethodBuilder.() -> Unit
) {
    add(ReactNativeMethodBuilder(name).let {
        block.invoke(it)
        return@let it.build()
    })
}

@ReactNativeMethodDsl
fun MutableList<ReactNativeApi<*>>.methodWithResult(
    name: String,
    block: ReactNativeMethodWithResultBuild.() -> Unit,
) {
    add(ReactNativeMethodWithResultBuild(name).let {
        block.invoke(it)
        return@let it.build()
    })
}
