/*
 * Turns a per-item key function into a lookup by index; an out-of-range index throws.
 */
package com.example.quizer.feature.home

class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
