package app.passport

/** PassportReader's name for ConstantsAccessor. */
object AccessKeyProvider {
    fun getFirstCode(): Int = ConstantsAccessor.getFirstCode()
    fun getSecondCode(): Int = ConstantsAccessor.getSecondCode()
    fun getThirdCode(): Int = ConstantsAccessor.getThirdCode()
}
