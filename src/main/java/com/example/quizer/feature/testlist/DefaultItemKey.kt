package com.example.quizer.feature.testlist

// Default content type for list items: none
object DefaultItemKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every item, null included, maps to null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
