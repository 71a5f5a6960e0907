/*
 * Checks three util helpers under Robolectric: converting loose values to Int with a default,
 * decoding HTML entities in text, and retrying a flow only on IO failures.
 */
package com.example.quizer.core.util

import java.io.IOException
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun safeIntReadsNumbersAndNumericStringsElseDefault() {
        assertEquals(3, 3.9.safeInt())
        assertEquals(12, "12".safeInt())
        // Surrounding spaces and a zero decimal part are accepted, so " 1.0 " gives 1.
        assertEquals(1, safeInt(" 1.0 "))
        assertEquals(0, "abc".safeInt())
        assertEquals(5, safeInt(null, 5))
        // A Boolean is not taken as a number, so the given default 5 comes back.
        assertEquals(5, safeInt(true, 5))
    }

    @Test
    fun decodeHtmlDecodesEntitiesAndKeepsTagsAndLineBreaks() {
        // &nbsp; decodes to the no-break space U+00A0, not a plain space, and &#x41; is
        // hexadecimal for A.
        assertEquals("a & b <c> 'q' A\u00A0", decodeHtml("a &amp; b &lt;c&gt; &#39;q&#39; &#x41;&nbsp;"))
        // Tags, newlines and Markdown markers pass through untouched.
        assertEquals("x<br>y\n- **z**", decodeHtml("x<br>y\n- **z**"))
    }

    @Test
    fun retryOnNetworkErrorRetriesIoExceptionsABoundedNumberOfTimes() = runTest {
        var attempts = 0
        val result = runCatching { flow<Int> { attempts++; throw IOException("down") }.retryOnNetworkError().collect() }
        assertTrue(result.exceptionOrNull() is IOException)
        // The count is one first attempt plus NETWORK_RETRIES retries, after which the IOException
        // reaches the caller.
        assertEquals(NETWORK_RETRIES + 1, attempts.toLong())

        attempts = 0
        runCatching { flow<Int> { attempts++; throw IllegalStateException() }.retryOnNetworkError().collect() }
        // A failure that is not an IOException is not retried, so the flow body runs only once.
        assertEquals(1, attempts)
    }
}
