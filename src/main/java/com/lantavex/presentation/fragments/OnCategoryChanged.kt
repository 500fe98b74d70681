/*
 * A callback object whose invocation has no effect.
 */
package com.lantavex.presentation.fragments

object OnCategoryChanged : () -> Unit {
    override fun invoke() {
    }
}
