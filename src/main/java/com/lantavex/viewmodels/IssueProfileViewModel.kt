/*
 * Declares a ViewModel that has no state or behaviour of its own.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.ViewModel

class IssueProfileViewModel : ViewModel()
