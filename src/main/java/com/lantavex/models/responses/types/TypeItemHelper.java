/*
 * Declares an empty class with no fields or methods.
 */
package com.lantavex.models.responses.types;

public class TypeItemHelper {
}
