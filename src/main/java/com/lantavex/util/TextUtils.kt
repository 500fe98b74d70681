package com.lantavex.util

import java.util.Locale

// return first character of each word as Upper case.
class TextUtils {
    companion object {
        fun getInitials(name: String): String {
            // Repeated spaces add nothing; an empty name returns an empty string.
            return name.split(" ").map { n -> n.take(1).uppercase(Locale.getDefault()) }
                .joinToString("")
        }
    }
}
