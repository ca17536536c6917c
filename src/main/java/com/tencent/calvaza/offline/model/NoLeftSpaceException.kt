/*
 * Unchecked exception with no message or cause of its own.
 */
package com.tencent.calvaza.offline.model

class NoLeftSpaceException : RuntimeException()
