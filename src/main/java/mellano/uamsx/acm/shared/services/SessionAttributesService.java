/*
 * Service for reading and writing the properties of the session named by a ticket string. Each
 * call may fail because the ticket is unknown, the caller lacks the rights, an argument is
 * refused, the service is inactive, or any other UAMS error occurs.
 */
package mellano.uamsx.acm.shared.services;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Reads and writes properties of the session named by a ticket.
 */
public interface SessionAttributesService extends UamsService {

    /**
     * Returns an Object as well as storing the value under propName for the session.
     */
    public Object setProperty(String ticket, String propName, Object propObject)
        throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
        UamsNotActiveException, UamsException;

    public Object getProperty(String ticket, String propName)
        throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
        UamsNotActiveException, UamsException;

    /**
     * Same lookup as the two-argument getProperty, with a defaultValue passed as an extra
     * argument.
     */
    public Object getProperty(String ticket, String propName, Object defaultValue)
        throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
        UamsNotActiveException, UamsException;
}
