package com.tencent.calvaza.ui.kotlin

/**
 * The parent id as a function, for callers that read it as getConstraintParentId().
 */
fun getConstraintParentId(): Int = constraintParentId
