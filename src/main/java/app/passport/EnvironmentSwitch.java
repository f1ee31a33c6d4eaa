/*
 * Maps each VerifySdkEnvironment ordinal to a case number (Release 1, QA 2, Staging 3), and any
 * other constant stays at 0.
 */
package app.passport;

import rentabex.verify.sdk.model.VerifySdkEnvironment;

public abstract class EnvironmentSwitch {
    public static final int[] $SwitchMap$rentabex$verify$sdk$model$VerifySdkEnvironment;

    static {
        int[] map = new int[VerifySdkEnvironment.values().length];
        // A NoSuchFieldError for a constant absent at run time is caught, so the remaining entries
        // are still filled.
        try {
            map[VerifySdkEnvironment.Release.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[VerifySdkEnvironment.QA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[VerifySdkEnvironment.Staging.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$rentabex$verify$sdk$model$VerifySdkEnvironment = map;
    }
}
