/*
 * Declares an empty abstract generic type whose parameter T is unused.
 */
package com.pelnerix.push.model;

public abstract class ResponseModel<T> {
}
