package mellano.uamsx.external.authz;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Map;

/**
 * External Authorization Callback to be implemented by system administrator.
 */
public interface AuthorizationCallback {
    /**
     * Delegated call to make an authorization decision.
     * 'subject' and 'resource' arguments can be fully qualified names with
     * name space and/or environment specification.
     *
     * The optional contextual information is passed as a map: the preset
     * keys (all prefixed with CTX_) can be extended. As keys must be explicitly
     * mapped on receiving side, extensions should either use known standard contractual
     * information, or write a specific external adaptor for backend authorization
     * service to process the context fields.
     *
     * @param subject subject that requests the access.
     * @param uri resource access to which is determined.
     * @param contextData the context information
     * @return authorization decision,
     * @throws SessionValidationException
     * @throws ActivityNotSupportedException exception will never be thrown and if it is not
     * expected to be thrown, just declare it as runtime exception thrown if not supported.
     * @throws OperationException
     */
    AuthorizationResult getAuthzDecision(String subject, String uri, Map contextData)
        throws SessionValidationException, ActivityNotSupportedException, OperationException;

}
