package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uams.obj.UamsResource;
import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;

import java.io.Serializable;

/**
 * Resource specification for multi backend based resources.
 * Contains parts for defining a resource of any type and a backend-name associated with the resource.
 */
public class UamsMultiBackendResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable 
{
    protected String backendName = null;
    protected UamsResource resource = null;
    protected char delim = UamsResourceSpec.DEFAULT_DELIM;
	
    /**
     * Creates a new UamsResourceSpec instance with backend name and a resource.
     * 
     * @param backendName The name of the backend
     * @param resource The resource associated with the backend
     */
    public UamsMultiBackendResourceSpec(String backendName, UamsResource resource) {
	// References are stored as given, so changes to the resource object are visible through
	// getResource.
	this.backendName = backendName;
	this.resource = resource;
		
	// in case the underlying resource has its own delimiter defined use that
	if (resource instanceof UamsResourceImpl) {
	    // Only UamsResourceImpl exposes a delimiter here. Any other UamsResource, or null, gets
	    // DEFAULT_DELIM.
	    this.delim = ((UamsResourceImpl)resource).getDelim();
	} else {
	    // else use the default one
	    this.delim = DEFAULT_DELIM;
	}
    }
	
    /**
     * Returns the backend name of the resource.
     * 
     * @return The backend name.
     */
    public String getBackendName() {
	return backendName;
    }
	
    /**
     * Returns the resource associated with the backend.
     * 
     * @return The associated resource.
     */
    public UamsResource getResource() {
	return resource;
    }

    /**
     * Returns the delimiter of the underlying resource, or the default one.
     */
    public char getDelim() {
	return delim;
    }
}
