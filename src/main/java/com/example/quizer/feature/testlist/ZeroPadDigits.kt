/*
 * Left-pads a regex match's text with zeros to five characters.
 */
package com.example.quizer.feature.testlist

private object ZeroPadDigits : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        return m.value.padStart(5, '0')
    }
}
