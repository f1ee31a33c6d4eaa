package app.passport;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes sure the SpongyCastle ("SC") provider the chip reading relies on is registered.
 */
public final class SecurityInitializer {
    public SecurityInitializer() {
        // Checked by name first, so constructing this again does not add a second provider.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
