/*
 * Declares an empty class with no fields or methods.
 */
package com.lantavex.models;

public class SyncModelHelper {
}
