/*
 * Index adapter for item keys: the index picks the item, and key maps it.
 */
package com.example.ui.screens

internal class FtpItemKey<T>(private val key: Function1<T, Any?>, private val items: List<T>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
