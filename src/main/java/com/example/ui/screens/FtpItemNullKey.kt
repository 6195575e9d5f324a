package com.example.ui.screens

/**
 * Returns null for every item, whatever its type or value.
 */
internal class FtpItemNullKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
