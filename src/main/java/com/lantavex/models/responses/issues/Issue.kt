/*
 * Names ArrayList<IssueItem> as a type, so Gson can read a top-level JSON array of items into it.
 */
package com.lantavex.models.responses.issues

class Issue : ArrayList<IssueItem>()
