package app.passport

/** PassportReader's name for ConstantsAccessor. */
object AccessKeyProvider {
    fun getMaxBlockSize(): Int = ConstantsAccessor.getMaxBlockSize()
    fun getMaxTransceiveLengthForSecureMessaging(): Int = ConstantsAccessor.getMaxTransceiveLengthForSecureMessaging()
    fun getMaxTransceiveLengthForPace(): Int = ConstantsAccessor.getMaxTransceiveLengthForPace()
}
