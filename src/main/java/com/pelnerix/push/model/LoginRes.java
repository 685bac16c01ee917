/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.pelnerix.push.model;

public abstract class LoginRes {
    
}
