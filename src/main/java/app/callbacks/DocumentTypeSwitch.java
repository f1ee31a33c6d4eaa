/*
 * Builds a lookup table, indexed by DocumentType ordinal, that gives each of the seven listed
 * document types a case number from 1 to 7 for switch statements.
 */
package app.callbacks;

import rentabex.verify.sdk.model.DocumentType;

public abstract class DocumentTypeSwitch {
    /**
     * Any ordinal not listed below keeps the array default 0, which matches no case number.
     */
    public static final int[] $SwitchMap$rentabex$verify$sdk$model$DocumentType;

    static {
        int[] map = new int[DocumentType.values().length];
        // If a constant is missing from DocumentType at run time, NoSuchFieldError is thrown;
        // catching it skips only that entry and the rest are still filled.
        try {
            map[DocumentType.OMAN_ID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.EMIRATI_ID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.BAHRAINI_ID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.SAUDI_ID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.QATARI_ID.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.KUWAITI_ID.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[DocumentType.INTERNATIONAL_PASSPORT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$rentabex$verify$sdk$model$DocumentType = map;
    }
}
