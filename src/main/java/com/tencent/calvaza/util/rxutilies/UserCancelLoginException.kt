/*
 * Error LoginCheck emits when its login dialog yields a null result.
 */
package com.tencent.calvaza.util.rxutilies

class UserCancelLoginException : RuntimeException()
