/*
 * Gives a content-type function that yields null for every item.
 */
package com.example.ui.screens

/**
 * Returns null for every item, whatever its type or value.
 */
internal class FtpItemNullContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
