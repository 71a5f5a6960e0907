/*
 * Key function that returns null for every item, whatever it receives.
 */
package com.example.quizer.feature.home

object NoItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
