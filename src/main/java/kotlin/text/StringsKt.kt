@file:JvmName("AppStringsKt")
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:JvmMultifileClass

package kotlin.text

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentCollection

fun A(i: Int, s: String, s1: String): Boolean = s.startsWith(s1, i)

fun B(s: String): Boolean = s.startsWith('-')

fun C(s: String, s1: String): Boolean = s.startsWith(s1)

fun D(s: String, c: Char): String = s.substringAfter(c)

fun E(s: String, s1: String): String = s.substringAfter(s1)

/**
 * For "a.b.kt" this returns "kt". Without any '.', it returns "" instead of the whole string.
 */
fun F(s: String): String = s.substringAfterLast('.', "")

fun G(s: String, c: Char): String = s.substringAfterLast(c)

/**
 * If there is no '!', the whole string comes back unchanged.
 */
fun H(s: String): String = s.substringBefore('!')

fun I(s: String): String = s.substringBefore("#")

fun J(s: String): String = s.substringBeforeLast(".")

fun K(sequence: CharSequence, builder: PersistentCollection.Builder<Char>) {
    sequence.toCollection(builder)
}

fun L(s: String): CharSequence = (s as CharSequence).trim()

fun M(s: String): String = s.trimMargin()

/**
 * 8 is the end index, not a length. Characters from i up to index 8 are joined, and it throws if i
 * is above 8 or the array is shorter than 8.
 */
fun a(cs: CharArray, i: Int): String = cs.concatToString(i, 8)

fun b(s: String, s1: String): Boolean = s.contains(s1, true)

fun c(sequence: CharSequence, c: Char): Boolean = sequence.contains(c)

fun d(sequence: CharSequence, s: String): Boolean = sequence.contains(s)

fun e(s: String): String = s.drop(1)

fun f(s: String): Boolean = s.endsWith(".class", true)

fun g(sequence: CharSequence): Boolean = sequence.endsWith(".xml")

fun h(s: String, c: Char): Boolean = s.endsWith(c)

fun i(s: String, s1: String): Boolean = s.endsWith(s1)

fun j(s: String?, s1: String?): Boolean = s.equals(s1, true)

fun k(s: String): Int = s.lastIndex

// i1 is a default-argument mask: bit 2 set means the start index takes its default.
fun l(i: Int, i1: Int, s: String, s1: String): Int =
    s.indexOf(s1, if ((i1 and 2) != 0) 0 else i)

// i1 is a default-argument mask: bit 2 set means the start index takes its default.
fun m(sequence: CharSequence, c: Char, i: Int, i1: Int): Int =
    sequence.indexOf(c, if ((i1 and 2) != 0) 0 else i)

// i1 is a default-argument mask: bit 2 set means the start index takes its default.
fun n(s: String, c: Char, i: Int, i1: Int): Int =
    s.lastIndexOf(c, if ((i1 and 2) != 0) s.lastIndex else i)

fun o(s: String, s1: String): Int = s.lastIndexOf(s1)

/**
 * "7" with i = 3 gives "007". Strings already i characters or longer are returned unchanged.
 */
fun p(s: String, i: Int): String = s.padStart(i, '0')

/**
 * Matches the first i1 characters of "Infinity" at offset i, ignoring case. An i1 above 8 never
 * matches.
 */
fun q(i: Int, i1: Int, s: String): Boolean = s.regionMatches(i, "Infinity", 0, i1, true)

fun r(i: Int, s: String, s1: String, i1: Int, i2: Int): Boolean = s.regionMatches(i, s1, i1, i2)

/**
 * Only one leading '.' is removed, so "..x" becomes ".x".
 */
fun s(s: String): String = s.removePrefix(".")

fun t(s: String, i: Int): String = s.repeat(i)

fun u(s: String, c: Char, c1: Char): String = s.replace(c, c1)

fun v(s: String, s1: String, s2: String): String = s.replace(s1, s2)

fun w(s: String, cs: CharArray): List<String> = s.split(*cs)

fun x(s: String, ss: Array<String>): List<String> = s.split(*ss)

fun y(i: Int, s: String, s1: String): Boolean = s.startsWith(s1, i, true)

fun z(s: String, s1: String): Boolean = s.startsWith(s1, true)
