/*
 * Checks LiveAccessControlBean.getLiveAccess, which turns a caller's optional identity, client
 * IPv4 address and live configuration into one access state. OPEN grants everyone, and IP_RANGE
 * decides on the address alone. AD_GROUP needs the group and asks anonymous callers to log in.
 * OIDC and unrecognized type strings are denied, and without access control only an identified
 * caller gets a ticket.
 */
package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static se.pelrabex.live.web.beans.LiveAccessControlBean.LiveAccessState.ACCESS_DENIED;
import static se.pelrabex.live.web.beans.LiveAccessControlBean.LiveAccessState.ACCESS_GRANTED;
import static se.pelrabex.live.web.beans.LiveAccessControlBean.LiveAccessState.ACCESS_GRANTED_WITH_TICKET;
import static se.pelrabex.live.web.beans.LiveAccessControlBean.LiveAccessState.AUTHENTICATION_REQUIRED;

import jakarta.security.enterprise.identitystore.CredentialValidationResult;

import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import se.pelrabex.live.web.beans.LiveAccessControlBean.LiveAccessState;
import se.pelrabex.mt.backend.dto.live.MtbLiveAccessControlDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

class LiveAccessControlBeanTest {

    private static final Optional<CredentialValidationResult> ANONYMOUS = Optional.empty();
    /**
     * A validated identity whose groups include LIVE_READERS, the group the AD_GROUP tests ask
     * for.
     */
    private static final Optional<CredentialValidationResult> READER =
            Optional.of(new CredentialValidationResult("anna", Set.of("LIVE_READERS", "OTHER")));
    /**
     * An identified caller outside LIVE_READERS, which tells a group check apart from a mere
     * login.
     */
    private static final Optional<CredentialValidationResult> OUTSIDER =
            Optional.of(new CredentialValidationResult("bo", Set.of("OTHER")));

    private final LiveAccessControlBean bean = new LiveAccessControlBean();

    private static MtbLiveConfigDto config(String type, String data) {
        MtbLiveConfigDto config = new MtbLiveConfigDto();
        // A null type leaves access control unset on the configuration, the case covered by the
        // last test.
        if (type != null) {
            MtbLiveAccessControlDto ac = new MtbLiveAccessControlDto();
            ac.setAccessType(type);
            ac.setAccessData(data);
            config.setAccessControl(ac);
        }
        return config;
    }

    private LiveAccessState access(Optional<CredentialValidationResult> id, String ip, MtbLiveConfigDto cfg) {
        return bean.getLiveAccess(id, ip, cfg);
    }

    @Test
    void openGrantsEveryone() {
        assertEquals(ACCESS_GRANTED, access(ANONYMOUS, "8.8.8.8", config("OPEN", null)));
    }

    @Test
    void ipRangeGrantsOnlyInsideAnInclusiveRange() {
        // Two ranges in one string, separated by a comma and a space, each written as start-end.
        MtbLiveConfigDto cfg = config("IP_RANGE", "10.0.0.1-10.0.0.9, 192.168.1.10-192.168.1.20");
        assertEquals(ACCESS_GRANTED, access(ANONYMOUS, "192.168.1.10", cfg));
        // Both ends are inclusive: .10 and .20 are granted, while .21 is denied.
        assertEquals(ACCESS_GRANTED, access(ANONYMOUS, "192.168.1.20", cfg));
        assertEquals(ACCESS_GRANTED, access(ANONYMOUS, "10.0.0.5", cfg));
        // outside every range; an identity does not help, and no login is asked for
        assertEquals(ACCESS_DENIED, access(ANONYMOUS, "192.168.1.21", cfg));
        assertEquals(ACCESS_DENIED, access(READER, "10.0.0.10", cfg));
    }

    @Test
    void malformedClientAddressThrows() {
        MtbLiveConfigDto cfg = config("IP_RANGE", "10.0.0.1-10.0.0.9");
        // Three octets, an octet above 255 and an IPv6 loopback each throw instead of giving
        // ACCESS_DENIED, so callers must pass a dotted IPv4 address.
        assertThrows(IllegalArgumentException.class, () -> access(ANONYMOUS, "10.0.0", cfg));
        assertThrows(IllegalArgumentException.class, () -> access(ANONYMOUS, "10.0.0.256", cfg));
        assertThrows(IllegalArgumentException.class, () -> access(ANONYMOUS, "::1", cfg));
    }

    @Test
    void adGroupNeedsTheGroupAndAsksAnonymousCallersToLogIn() {
        MtbLiveConfigDto cfg = config("AD_GROUP", "LIVE_READERS");
        assertEquals(ACCESS_GRANTED, access(READER, "1.1.1.1", cfg));
        assertEquals(ACCESS_DENIED, access(OUTSIDER, "1.1.1.1", cfg));
        // Without an identity the answer is AUTHENTICATION_REQUIRED rather than ACCESS_DENIED, the
        // state that asks for a login.
        assertEquals(AUTHENTICATION_REQUIRED, access(ANONYMOUS, "1.1.1.1", cfg));
    }

    @Test
    void oidcAndUnknownTypesAreDeniedHere() {
        // OIDC is handled by LiveAuthMechanism before this bean; here it must never grant access
        assertEquals(ACCESS_DENIED, access(READER, "1.1.1.1", config("OIDC", "{}")));
        assertEquals(ACCESS_DENIED, access(ANONYMOUS, "1.1.1.1", config("OIDC", "{}")));
        // Type names are matched case-sensitively, so a lower-case "open" is unknown and denied,
        // even for an identified caller.
        assertEquals(ACCESS_DENIED, access(READER, "1.1.1.1", config("open", null)));
    }

    @Test
    void withoutAccessControlOnlyIdentifiedCallersGetATicket() {
        // Any identity is enough here, even one without LIVE_READERS.
        assertEquals(ACCESS_GRANTED_WITH_TICKET, access(OUTSIDER, "1.1.1.1", config(null, null)));
        assertEquals(ACCESS_DENIED, access(ANONYMOUS, "1.1.1.1", config(null, null)));
        // A null configuration is denied even to an identified caller.
        assertEquals(ACCESS_DENIED, access(READER, "1.1.1.1", null));
    }
}
