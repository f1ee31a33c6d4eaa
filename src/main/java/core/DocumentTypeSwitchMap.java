/*
 * Builds once, at class load, a table indexed by DocumentType ordinal that gives case numbers 1 to
 * 5 for five ID types and 0 for any other constant.
 */
package core;

import rentabex.verify.sdk.model.DocumentType;

/**
 * Switch map for document types.
 */
public abstract class DocumentTypeSwitchMap {

  public static final int[] $SwitchMap$rentabex$verify$sdk$model$DocumentType;

  static {
    // Sized by the enum's constant count at runtime, so constants not listed below keep the
    // default 0.
    int[] calls = new int[DocumentType.values().length];

    // Each catch skips a constant absent from the loaded enum, leaving its slot 0 instead of
    // failing class initialization.
    try {
      calls[DocumentType.OMAN_ID.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      calls[DocumentType.KUWAITI_ID.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      calls[DocumentType.EMIRATI_ID.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      calls[DocumentType.BAHRAINI_ID.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      calls[DocumentType.QATARI_ID.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }

    $SwitchMap$rentabex$verify$sdk$model$DocumentType = calls;
  }
}
