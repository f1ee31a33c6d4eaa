package app.passport

import android.util.Log

class ChipReadState {
    /**
     * Starts true. disable() clears it and initialize() sets it again; nothing in this class ever
     * clears active.
     */
    var enabled = true
    @JvmField var active = false
    fun disable(){
        enabled=false;
    }

    /** A new chip read starts: nothing read from the chip yet. */
    fun initialize() {
        enabled = true
        active = true
    }


    companion object {

        private val lock = SyncLock()

        @Volatile
        @JvmField
        var instance : ChipReadState? = null

        @JvmField
        val holder = ChipReadStateHolder()

        @JvmStatic
        fun getInstance(): ChipReadState = holder.getChipReadState()

        @JvmStatic
        fun decodeEscapes(unicodeString: String): String = transliterateArabic(unicodeString)

        // Decodes "\uXXXX" sequences; the transliterated form is only logged.
        @JvmStatic
        fun transliterateArabic(unicodeString: String): String {
            // The pattern matches a literal backslash followed by u, so the input is cut at each
            // escape marker. drop(1) discards whatever came before the first marker, so input with
            // no marker yields an empty result.
            val regex = "\\\\u".toRegex()
            val split = regex.split(unicodeString, 0).drop(1)
            val decoded = StringBuilder()
            for (s in split) {
                val charCode = s.toInt(16).toChar()
                decoded.append(charCode)
            }

            val tag= "TAG"
            val text = decoded.toString()
            // Values mix Char and String because some letters map to two Latin letters.
            // append(Any) writes either form, and characters missing from the map pass through
            // unchanged.
            val transliterationMap: Map<Char, Any> = mapOf(
                'ا' to 'a',
                'أ' to 'a', // a with hamza
                'إ' to 'a', // a with hamza (hamza below)
                'آ' to 'a',

                'ب' to 'b',
                'ت' to 't',
                'ث' to "th",
                'ج' to 'j',
                'ح' to 'h',
                'خ' to "kh",
                'د' to 'd',
                'ذ' to "dh",
                'ر' to 'r',
                'ز' to 'z',
                'س' to 's',
                'ش' to "sh",
                'ص' to 's',
                'ض' to 'd',
                'ط' to 't',
                'ظ' to 'z',
                'ع' to 'a',
                'غ' to "gh",
                'ف' to 'f',
                'ق' to 'q',
                'ك' to 'k',
                'ل' to 'l',
                'م' to 'm',
                'ن' to 'n',
                'ه' to 'h',
                'و' to 'w',
                'ي' to 'y',

                'ء' to 'a',
                'ة' to 'a',
            )


           var transliterated = StringBuilder()
           for (char in text) {
                val t = transliterationMap[char] ?: char
                transliterated.append(t)
            }

            val string: String? = transliterated.toString()
            Log.d(tag, "getEncodedString: $decoded---$string")

            return decoded.toString()
        }
    }

}
