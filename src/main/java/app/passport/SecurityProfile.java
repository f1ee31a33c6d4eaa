/*
 * Holds a profile of supported algorithms, certificates and signers, storing the passed
 * collections as given. Loading the class registers the SpongyCastle provider and constructs a
 * SecurityInitializer, once per class load.
 */
package app.passport;

import java.security.Security;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import app.util.LogHolder;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class SecurityProfile {
    public final Set supportedAlgorithms;
    public final List certificates;
    public final List signers;

    public final Set getSupportedAlgorithms() {
        return supportedAlgorithms;
    }

    public final List getCertificates() {
        return certificates;
    }

    public final List getSigners() {
        return signers;
    }

    public SecurityProfile(Set supportedAlgorithms, List certificates, List signers) {
        this.supportedAlgorithms = supportedAlgorithms;
        this.certificates = certificates;
        this.signers = signers;
    }

    static {
        // Position 1 makes this the first provider the JCA consults; insertProviderAt returns -1
        // and changes nothing if a provider with that name is already installed.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        Logger logger = LogHolder.logger;
        Logger.getLogger("org.jmrtd");
        new SecurityInitializer();
    }
}
