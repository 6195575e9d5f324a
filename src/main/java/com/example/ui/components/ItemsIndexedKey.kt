package com.example.ui.components

// Maps a list position to the key of the item at that position.
class ItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * items[index] throws IndexOutOfBoundsException for positions outside the list.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
