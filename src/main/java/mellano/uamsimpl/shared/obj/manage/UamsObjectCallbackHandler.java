/*
 * Declares the callback that copies an object spec's attributes onto an existing object and
 * reports whether the spec was handled.
 */
package mellano.uamsimpl.shared.obj.manage;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;

public interface UamsObjectCallbackHandler
{
    public boolean update(UamsObject o,UamsObjectSpec spec) 
        throws UamsOperationException, UamsVerificationException;
}
