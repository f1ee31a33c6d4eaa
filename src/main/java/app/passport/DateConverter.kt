package app.passport

/** Chip date formats to yyyy-MM-dd; null when absent or unparseable. */
object DateConverter {
    /** yyMMdd → yyyy-MM-dd */
    fun formatShortDate(dateStr: String?): String? = dateStr?.let { ScanSession.formatShortDate(it) }

    /** yyyyMMdd → yyyy-MM-dd */
    fun formatLongDate(dateStr: String?): String? = dateStr?.let { ScanSession.formatLongDate(it) }
}
