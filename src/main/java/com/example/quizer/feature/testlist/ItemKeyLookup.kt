/*
 * Maps a list index to its item's key through the given function.
 */
package com.example.quizer.feature.testlist

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
