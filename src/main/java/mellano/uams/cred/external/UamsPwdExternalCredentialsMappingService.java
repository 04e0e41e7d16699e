/*
 * Declares one service lookup that takes a system identifier and an external profile identifier
 * and returns a username with a char-array password.
 */
package mellano.uams.cred.external;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

public interface UamsPwdExternalCredentialsMappingService extends
    UamsService {

    UamsPwdExternalCredentials getPwdExternalCredentials(String systemId,
            String externalProfileId) throws UamsSecurityException, UamsOperationException;
}
