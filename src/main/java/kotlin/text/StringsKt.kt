@file:JvmName("AppStringsKt")
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:JvmMultifileClass

package kotlin.text

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentCollection

fun A(startIndex: Int, text: String, prefix: String): Boolean = text.startsWith(prefix, startIndex)

fun B(text: String): Boolean = text.startsWith('-')

fun C(text: String, prefix: String): Boolean = text.startsWith(prefix)

fun D(text: String, delimiter: Char): String = text.substringAfter(delimiter)

fun E(text: String, delimiter: String): String = text.substringAfter(delimiter)

/**
 * For "a.b.kt" this returns "kt". Without any '.', it returns "" instead of the whole string.
 */
fun F(text: String): String = text.substringAfterLast('.', "")

fun G(text: String, delimiter: Char): String = text.substringAfterLast(delimiter)

/**
 * If there is no '!', the whole string comes back unchanged.
 */
fun H(text: String): String = text.substringBefore('!')

fun I(text: String): String = text.substringBefore("#")

fun J(text: String): String = text.substringBeforeLast(".")

fun K(sequence: CharSequence, builder: PersistentCollection.Builder<Char>) {
    sequence.toCollection(builder)
}

fun L(text: String): CharSequence = (text as CharSequence).trim()

fun M(text: String): String = text.trimMargin()

/**
 * 8 is the end index, not a length. Characters from startIndex up to index 8 are joined, and it
 * throws if startIndex is above 8 or the array is shorter than 8.
 */
fun a(chars: CharArray, startIndex: Int): String = chars.concatToString(startIndex, 8)

fun b(text: String, other: String): Boolean = text.contains(other, true)

fun c(sequence: CharSequence, char: Char): Boolean = sequence.contains(char)

fun d(sequence: CharSequence, other: String): Boolean = sequence.contains(other)

fun e(text: String): String = text.drop(1)

fun f(text: String): Boolean = text.endsWith(".class", true)

fun g(sequence: CharSequence): Boolean = sequence.endsWith(".xml")

fun h(text: String, suffix: Char): Boolean = text.endsWith(suffix)

fun i(text: String, suffix: String): Boolean = text.endsWith(suffix)

fun j(text: String?, other: String?): Boolean = text.equals(other, true)

fun k(text: String): Int = text.lastIndex

// defaultMask is a default-argument mask: bit 2 set means the start index takes its default.
fun l(startIndex: Int, defaultMask: Int, text: String, other: String): Int =
    text.indexOf(other, if ((defaultMask and 2) != 0) 0 else startIndex)

// defaultMask is a default-argument mask: bit 2 set means the start index takes its default.
fun m(sequence: CharSequence, char: Char, startIndex: Int, defaultMask: Int): Int =
    sequence.indexOf(char, if ((defaultMask and 2) != 0) 0 else startIndex)

// defaultMask is a default-argument mask: bit 2 set means the start index takes its default.
fun n(text: String, char: Char, startIndex: Int, defaultMask: Int): Int =
    text.lastIndexOf(char, if ((defaultMask and 2) != 0) text.lastIndex else startIndex)

fun o(text: String, other: String): Int = text.lastIndexOf(other)

/**
 * "7" with length = 3 gives "007". Strings already that long or longer are returned unchanged.
 */
fun p(text: String, length: Int): String = text.padStart(length, '0')

/**
 * Matches the first [length] characters of "Infinity" at [offset] in [text], ignoring case. A
 * length above 8 never matches.
 */
fun q(offset: Int, length: Int, text: String): Boolean =
    text.regionMatches(offset, "Infinity", 0, length, true)

fun r(offset: Int, text: String, other: String, otherOffset: Int, length: Int): Boolean =
    text.regionMatches(offset, other, otherOffset, length)

/**
 * Only one leading '.' is removed, so "..x" becomes ".x".
 */
fun s(text: String): String = text.removePrefix(".")

fun t(text: String, count: Int): String = text.repeat(count)

fun u(text: String, oldChar: Char, newChar: Char): String = text.replace(oldChar, newChar)

fun v(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

fun w(text: String, delimiters: CharArray): List<String> = text.split(*delimiters)

fun x(text: String, delimiters: Array<String>): List<String> = text.split(*delimiters)

fun y(startIndex: Int, text: String, prefix: String): Boolean =
    text.startsWith(prefix, startIndex, true)

fun z(text: String, prefix: String): Boolean = text.startsWith(prefix, true)
