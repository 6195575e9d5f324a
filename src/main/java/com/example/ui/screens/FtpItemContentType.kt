/*
 * Turns a per-item content-type function into an index lookup on items; out-of-range indices
 * throw.
 */
package com.example.ui.screens

internal class FtpItemContentType<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
