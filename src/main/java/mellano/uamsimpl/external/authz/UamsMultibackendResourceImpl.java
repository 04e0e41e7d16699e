/*
 * Pairs a backend name with an inner resource and exposes them under one composite name. The name
 * has the form "<multi>" + delimiter + backend + delimiter + inner name, and the authorization
 * module strips that prefix to recover the backend-local name. The type is fixed to "<multi>",
 * there is no parent or policy, the setters do nothing, and cloning always throws.
 */
package mellano.uamsimpl.external.authz;

import mellano.uams.UamsVerificationException;
import mellano.uams.obj.UamsResource;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;

/* Class UamsMultibackendResourceImpl extends AbstractPropertiesOwnerImpl implements UamsResource
 **********************************************************************************************************/

public class UamsMultibackendResourceImpl extends AbstractPropertiesOwnerImpl implements UamsResource {
	
	static final long  serialVersionUID = -3497280937588721775L;
	
	protected String      m_backendName = null;
	protected UamsResource m_resource    = null;
	protected String      m_name          = null;
	
	/* Constructor
	 ********************************************************************************************************/
	
	public UamsMultibackendResourceImpl(String bname, UamsResource res) {
		m_backendName = bname;
		m_resource = res;
		// The delimiter is taken from the inner resource when it is a UamsResourceImpl and is '.'
		// otherwise. For example, backend "ldap" with inner name "users" and delimiter '/' gives
		// "<multi>/ldap/users".
		char delim = '.';
		if(res instanceof UamsResourceImpl) delim = ((UamsResourceImpl)res).getDelim();
		
		// If either the backend name or the resource is null, the name stays null; verify reports
		// both cases.
		if(m_resource != null && m_backendName != null){
			StringBuffer sb = new StringBuffer("<multi>");
			sb.append(delim).append(bname).append(delim).append(res.getName());
			m_name = sb.toString();
		}
	}
	
	/* Public Methods
	 ********************************************************************************************************/
	
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsResource#getName()
	 */
	public String getName() { return(m_name); }
	
	/* (non-Javadoc) 
	 * @see mellano.uams.obj.UamsResource#setName(java.lang.String) 
	 * This method will do nothing.
	 */
	public void setName(String name) {}
		
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsResource#getType()
	 */
	public String getType() { return("<multi>"); }
	
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsResource#getParentResource()
	 */
	public UamsResource getParentResource() { return(null); }
	 
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsResource#getPolicy()
	 */
	public String getPolicy() { return(null); }
	
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsResource#setPolicy(java.lang.String)
	 * Does nothing.
	 */
	public void setPolicy(String policy) {}
	 
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException { throw new CloneNotSupportedException(); }
	
	/* Public Methods
	 ********************************************************************************************************/
	
	/* (non-Javadoc)
	 * @see mellano.uams.obj.UamsObject#verify()
	 */
	public void verify() throws UamsVerificationException {
		// Only the two constructor arguments are checked here. The composite name is not checked
		// on its own, since it is set exactly when both are present.
		if(m_backendName == null) throw new UamsVerificationException("UamsMultibackendResourceImpl verification error: "
                + "backend name can not be null.");
		if(m_resource == null) throw new UamsVerificationException("UamsMultibackendResourceImpl verification error: "
				+ "UAMS resource can not be null.");
	}
	
	/** Returns the backend name */
	public String getBackendName() { return m_backendName;}
	
	/** Returns the resource inside the backend. */
	public UamsResource getResource() { return m_resource; }
}
