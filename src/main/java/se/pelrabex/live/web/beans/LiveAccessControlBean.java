/*
 * Decides a client's access to a live site from the site's access control setting, the caller's
 * validated identity if present, and the client's IPv4 address. The access type selects open
 * access, a check against configured address ranges, or membership in a named group. A failed
 * group check for an anonymous caller asks for authentication rather than denying.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.Singleton;
import jakarta.security.enterprise.identitystore.CredentialValidationResult;

import java.util.Optional;

import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

@Singleton
public class LiveAccessControlBean {
    /**
     * These strings are matched against the configured access type; any other type falls to the
     * default branch and is denied.
     */
    private static final String OPEN = "OPEN";
    private static final String IP_RANGE = "IP_RANGE";
    private static final String AD_GROUP = "AD_GROUP";

    public static enum LiveAccessState {
        ACCESS_GRANTED,
        /**
         * Returned only when the config has no access control and an identity is present.
         */
        ACCESS_GRANTED_WITH_TICKET,
        ACCESS_DENIED,
        AUTHENTICATION_REQUIRED,
    }

    public LiveAccessControlBean() {
    }

    /**
     * Decides whether a client may access the live site described by the given config.
     */
    public LiveAccessState getLiveAccess(Optional<CredentialValidationResult> identity,
                                         String clientIp,
                                         MtbLiveConfigDto config) {
        if (config == null) {
            return LiveAccessState.ACCESS_DENIED;
        }
        if(config.getAccessControl() == null) {
            return identity.isPresent() ? LiveAccessState.ACCESS_GRANTED_WITH_TICKET :
                LiveAccessState.ACCESS_DENIED;
        }

        String accessData = config.getAccessControl().getAccessData();
        boolean ok = switch (config.getAccessControl().getAccessType()) {
            case OPEN -> true;
            case IP_RANGE -> isInIpRange(accessData, clientIp);
            // For this type the access data is a group name, matched exactly against the caller's
            // groups.
            case AD_GROUP -> identity.map(id -> id.getCallerGroups().contains(accessData)).orElse(false);
            default -> false;
        };

        if (ok) {
            return LiveAccessState.ACCESS_GRANTED;
        } else {
            // A failed IP_RANGE check with no identity is denied, since authenticating cannot
            // change the client address.
            if (identity.isEmpty() &&
                    config.getAccessControl().getAccessType().equals(AD_GROUP)) {
                // group membership is unknown, so authenticating could produce access rights.
                return LiveAccessState.AUTHENTICATION_REQUIRED;
            } else {
                // the user's group memberships are known but don't match the given access policy.
                return LiveAccessState.ACCESS_DENIED;
            }
        }
    }

    private boolean isInIpRange(String ranges, String clientIp) {
        if(ranges == null || clientIp == null) {
            return false;
        }
        long target = ipToLong(clientIp);
        for (String range : ranges.split(",")) {
            String[] rangeIps = range.trim().split("-");
            if (rangeIps.length == 2) {
                long low = ipToLong(rangeIps[0].trim());
                long high = ipToLong(rangeIps[1].trim());
                if (target >= low && target <= high) {
                    return true;
                }
            }
        }
        return false;
    }

    private long ipToLong(String ip) {
        String[] parts = ip.split("\\.");
        if(parts.length != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
        }
        long result = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part.trim());
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Invalid IPv4 octet: " + part);
            }
            result = (result << 8) | octet;
        }
        return result;
    }
}
