// A stand-in for the privacy bridge: this build links no privacy SDK, so there is nothing to hand over.
package org.welsalor.privacy;

public class PrivacyBridgeImpl {
}
