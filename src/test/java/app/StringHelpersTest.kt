@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app

import androidx.compose.runtime.external.kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class StringHelpersTest {
    @Test
    fun predicatesAnswerAsTheyClaim() {
        assertTrue(A(1, "xab", "ab") && B("-1") && C("abc", "ab") && b("ABC", "bc") && c("abc", 'b'))
        assertTrue(d("abc", "bc") && f("A.CLASS") && g("a.xml") && h("ab", 'b') && i("ab", "b"))
        assertTrue(j(null, null) && j("A", "a") && r(1, "xabc", "zab", 1, 2) && y(1, "xAB", "ab") && z("ABc", "ab"))
        assertFalse(B("1") || f("a.clas") || j("a", null) || y(0, "xAB", "ab"))
        // The first i1 letters of "Infinity" at offset i, ignoring case; i1 above 8 never matches.
        assertTrue(q(1, 3, "+INF"))
        assertFalse(q(0, 9, "Infinity"))
    }

    @Test
    fun substringsAndIndexesAnswerAsTheyClaim() {
        assertEquals(listOf("b=c", "b", "kt", "", "c", "a", "ab", "a", "a.b"),
            listOf(D("a=b=c", '='), E("a::b", "::"), F("a.b.kt"), F("abc"), G("a/b/c", '/'), H("a!b"), H("ab"),
                I("a#b#c"), J("a.b.kt")))
        assertEquals(listOf("x", "a\nb", "cdefgh", "bc", ".x", "abab", "a+b", "a+b", "007", "1234"),
            listOf(L("  x "), M("|a\n  |b"), a("abcdefghij".toCharArray(), 2), e("abc"), s("..x"), t("ab", 2),
                u("a-b", '-', '+'), v("a--b", "--", "+"), p("7", 3), p("1234", 3)))
        // Bit 2 of the mask makes the start index take its default.
        assertEquals(listOf(2, -1, 0, 2, 0, 0, 2, 2),
            listOf(k("abc"), l(3, 0, "abab", "ab"), l(3, 2, "abab", "ab"), m("abab", 'a', 1, 0), m("abab", 'a', 1, 2),
                n("abab", 'a', 1, 0), n("abab", 'a', 1, 2), o("abab", "ab")))
        // 8 is an end index: an array shorter than that throws.
        assertThrows(IndexOutOfBoundsException::class.java) { a("abc".toCharArray(), 0) }
        assertEquals(listOf("a", "b", "c"), w("a,b;c", charArrayOf(',', ';')))
        assertEquals(listOf("a", "b"), x("a, b", arrayOf(", ")))
        val builder = persistentListOf<Char>().builder()
        K("ab", builder)
        assertEquals(listOf('a', 'b'), builder.build())
        // The standard library's own string functions still answer beside the helpers.
        assertEquals("007", "7".padStart(3, '0'))
    }
}
