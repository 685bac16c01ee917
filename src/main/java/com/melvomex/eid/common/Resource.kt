package com.melvomex.eid.common

/** Not sealed: the fragment's `when` statements handle only the cases they need. */
abstract class Resource<out T> {
    object Loading : Resource<Nothing>()
    class Success<out T>(val data: T) : Resource<T>()
    class Error(val message: String) : Resource<Nothing>()
}
