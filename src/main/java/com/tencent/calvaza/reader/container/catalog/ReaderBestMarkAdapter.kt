/*
 * Declares ReaderBestMarkAdapter as a class with no members.
 */
package com.tencent.calvaza.reader.container.catalog

class ReaderBestMarkAdapter
