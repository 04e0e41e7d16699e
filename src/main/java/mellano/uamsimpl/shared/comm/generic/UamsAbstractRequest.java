package mellano.uamsimpl.shared.comm.generic;

/**
 * This abstract class insure implementation of 
 * Methods that are common to all the subclasses of this class.
 */
public abstract class UamsAbstractRequest extends UamsSrvGenericRequest {
    
    /**
     * Parameters are held by reference and handed out as is by getParams, so callers share the
     * same array.
     */
    protected Object[] m_params = null;
    /**
     * A value of -1 means the index or method id has not been assigned yet.
     */
    protected int m_serviceIndex = -1;
    protected int m_methodId = -1;
    protected String m_serviceName = null;
    
    /**
     * Subclasses define method ids as constants from 0 that index their idempotency table.
     */
    public void setMethodId(int mid) {
        m_methodId = mid;
    }
    /**
    * Returns parameters for this request.
    *
    * @return parameters for this request.
    */
    public Object[] getParams() {
        return m_params;
    }

    /**
     * Sets index for this request to identify the service.
     *
     * @param serviceIndex index for this request.
     */
    public void setServiceIndex(int serviceIndex) {
        m_serviceIndex = serviceIndex;
    }
    /**
     * Returns index for this request to identify the service.
     *
     * @return index for this request.
     */
    public int getServiceIndex() {
        return m_serviceIndex;
    }
    
    /**
     * Sets name for this request to identify the service incase of web services.
     *
     * @param serviceName name for this request.
     */
    public void setServiceName(String serviceName) {
        m_serviceName = serviceName;
    }
    
    /**
     * Returns name for this request to identify the service, applicable to web services.
     *
     * @return name for this request.
     */
    public String getServiceName() {
        return m_serviceName;
    }
    
    /**
     * Returns method Id for this request to identify the Service method.
     *
     * @return Method Id for this request.
     */
    public int getMethodId() {
        return m_methodId;
    }
}
