/*
 * Checks, under Robolectric, how QuizRepository.parseQuestions and SubjectRepository's
 * mapToQuizSet and mapToSubject turn Gson-parsed maps into app models. The question helper wraps
 * the given fields in a one-element array with id 5 and takes the single result. An expected
 * correctAnswer is a zero-based option index written as a string. "-1" is expected when no real
 * options are given.
 */
package com.example.quizer.data.repository

import com.example.quizer.core.network.NetworkClient
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Question parsing (QuizRepository) and set / subject mapping (SubjectRepository). */
@RunWith(RobolectricTestRunner::class)
class MappingTest {

    /**
     * NetworkClient is initialized with the Robolectric application before the two repositories
     * below are constructed, because Kotlin runs field initializers from top to bottom.
     */
    private val context = RuntimeEnvironment.getApplication().also { NetworkClient.initialize(it) }
    private val quizRepository = QuizRepository(context)
    private val subjectRepository = SubjectRepository(context)

    /** Parses one question given as JSON fields, the way Gson hands it over (numbers as Double). */
    private fun question(fields: String) =
        quizRepository.parseQuestions(Gson().fromJson("[{\"id\": 5, $fields}]", Any::class.java)).single()

    @Test
    fun correctAnswerMatchesOptionIdThenNumberThenLetterThenText() {
        val byId = question("\"options\": [{\"id\": \"11\", \"text\": \"a\"}, {\"id\": \"12\", \"text\": \"b\"}], \"correct_options\": [\"12\"]")
        assertEquals("1", byId.correctAnswer)
        assertEquals("12", byId.correctOptionId)
        // "3" is read as a one-based option number: the third option, so index 2.
        assertEquals("2", question("\"options\": [\"x\", \"y\", \"z\"], \"correct_answer\": \"3\"").correctAnswer)
        // The letter C also names the third option.
        assertEquals("2", question("\"options\": [\"x\", \"y\", \"z\"], \"correct_answer\": \"C\"").correctAnswer)
        // An answer equal to an option's text selects that option, here index 1.
        assertEquals("1", question("\"options\": [\"10 m/s\", \"42 m/s\"], \"correct_answer\": \"42 m/s\"").correctAnswer)
        assertEquals("1", question("\"options\": [\"Paris\", \"London\"], \"correct_answer\": \"London\"").correctAnswer)
    }

    @Test
    fun optionsAndAnswerAcceptJsonStringAndCommaStringForms() {
        // Options and correct_options arrive as JSON text inside a string, escaped twice: once for
        // Kotlin and once for the outer JSON.
        val json = question("\"options\": \"[{\\\"id\\\": \\\"a1\\\", \\\"text\\\": \\\"p\\\"}, {\\\"id\\\": \\\"a2\\\", \\\"text\\\": \\\"q\\\"}]\", \"correct_options\": \"[\\\"a2\\\"]\"")
        assertEquals(listOf("p", "q"), json.options)
        assertEquals(listOf("a1", "a2"), json.optionIds)
        assertEquals("1", json.correctAnswer)

        val comma = question("\"options\": \"p, q, r\", \"correct_answer\": \"3,1\"")
        assertEquals(listOf("p", "q", "r"), comma.options)
        // With several numbers in "3,1", the expected answer is the first one: option 3, index 2.
        assertEquals("2", comma.correctAnswer)
    }

    @Test
    fun missingOptionsFallBackToFourPlaceholders() {
        // The questions may also sit under a "questions" key of an object rather than in a bare
        // array.
        val q = quizRepository.parseQuestions(Gson().fromJson("{\"questions\": [{\"id\": 9, \"question\": \"Q?\"}]}", Any::class.java)).single()
        assertEquals(listOf("Option A", "Option B", "Option C", "Option D"), q.options)
        // With placeholder options there is no correct answer, so it is given as "-1".
        assertEquals("-1", q.correctAnswer)
        assertEquals("Q?", q.question)
    }

    @Test
    fun quizSetMappingDefaults() {
        // A chapter_id of 0 counts as none, and the name falls back to "Set" plus the id.
        val bare = subjectRepository.mapToQuizSet(mapOf("id" to 7.0, "chapter_id" to 0.0), "full")
        assertEquals("Set 7", bare.name)
        // When the map has no type, it comes from the second argument.
        assertEquals("full", bare.type)
        assertEquals("not_started", bare.userStatus)
        assertNull(bare.lastScore)
        assertNull(bare.chapterId)

        // A type in the map wins over the argument, and a last_score of 0 is kept rather than
        // dropped.
        val set = subjectRepository.mapToQuizSet(mapOf("id" to 8.0, "type" to "chapter", "chapter_id" to 3.0, "last_score" to 0.0), "practice")
        assertEquals("chapter", set.type)
        assertEquals("3", set.chapterId)
        assertEquals(0, set.lastScore)
        // A third argument of "4" overrides the map's chapter_id of 3.
        assertEquals("4", subjectRepository.mapToQuizSet(mapOf("id" to 8.0, "chapter_id" to 3.0), "chapter", "4").chapterId)
    }

    @Test
    fun subjectMappingDefaults() {
        val bare = subjectRepository.mapToSubject(mapOf("id" to 2.0), 4)
        assertEquals("Unknown", bare.name)
        // Without serial_number, order is the passed index plus one, so 4 gives 5.
        assertEquals(5, bare.order)
        assertEquals(false, bare.isEnrolled)
        // An is_enrolled of 1.0 reads as true, and serial_number 1 becomes the order.
        val full = subjectRepository.mapToSubject(mapOf("id" to 2.0, "serial_number" to 1.0, "is_enrolled" to 1.0), 4)
        assertEquals(1, full.order)
        assertTrue(full.isEnrolled)
    }
}
