package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceResponse;

/**
 * UAMS audit service client implementation, forwarding requests
 * to a remote audit service through a remote service invoker.
 */
public class UamsAuditServiceProxyModule extends UamsAbstractModule
{
	private static final String timeLable= "Thu Apr 15 14:25:11 IDT 2004";	


	public static final String PN_INVOKER = "invoker.class";
	public static final String PN_SERVICE_NAME = "servicename";

	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;

	protected String serviceName = null;
	protected UamsService service = null;

	/**
	 * The service object represents all the services exposed by
	 * the audit service module implementation
	 */
	protected UamsService createService() 
	{
		return new UamsAuditServiceProxyModule_serviceImpl();
	}
	
	/**
	 * Looks up the remote invoker and the remote service name from the configuration.
	 */
	public void init(UamsModuleManagmentContext control, UamsConfigProperties config)
		throws UamsOperationException
	{
		service = createService();
		
		String tmpStr = config.getString(PN_INVOKER, null);
		if (tmpStr == null)
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		
		remoteInvoker = (UamsRemoteServiceInvoker)control.lookup(tmpStr);
		if (remoteInvoker == null)
			throw new UamsOperationException("invoker not found: " + tmpStr);

		serviceName = config.getString(PN_SERVICE_NAME, null);
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
	}

	public void activate()
		throws UamsOperationException
	{
		super.activate();

		try	{
			m_target = remoteInvoker.getRemoteTarget(serviceName);
		}
		catch (UamsConfigurationException ce)
		{
			throw ce;
		}
	}

	/**
	 * No descriptor is provided for this implementation.
	 */
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void terminate()
	{
    service = null;
    remoteInvoker = null;
	}
	
	/**
	 * @return   the service object of this module
	 */
	public UamsService getService()
	{
		return service;
	}
	
  /**
   * Audit service implementation sending each call to the remote target.
   */
  protected class UamsAuditServiceProxyModule_serviceImpl implements UamsAuditService, UamsService
  {

    /**
     * Sends the request to the remote target and unwraps the response.
     *
     * @param uamsRequest
     * @return the response object of the remote call
     * @throws UamsException UamsException
     */
    protected Object handleRequest(UamsAuditServiceRequest uamsRequest)
      throws UamsException
    {
    	UamsGenericResponse uamsResponse = null;
    	
			uamsResponse = remoteInvoker.invoke(uamsRequest, m_target);

			if (uamsResponse instanceof UamsErrorResponse)
			{
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, 
					((UamsErrorResponse) uamsResponse).getMessage());
			}
			else
			{
				UamsAuditServiceResponse uamsSvcResponse = (UamsAuditServiceResponse) uamsResponse;
				if (uamsSvcResponse.UAMS_FAILURE)
				{
					Object tmpOb= uamsSvcResponse.getResponse();
					if(tmpOb instanceof UamsException)
					  throw (UamsException)tmpOb;
					else
					  throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, tmpOb.toString());
				}
				else
				{
					return uamsSvcResponse.getResponse();
				}
			}
    }

    /**
     * requests the audit events from the remote audit service
     *
     * @param timestamp timestamp passed to the remote service
     * @return enumeration of audit events
     */
    public UamsEnumeration getAuditEvents(Object transactionId, String userid, long timestamp)
      throws UamsSecurityException, UamsOperationException
    {

      Object[] aparams = new Object[3];
      aparams[0] = transactionId;
      aparams[1] = userid;
      aparams[2] = new Long(timestamp);
      UamsAuditServiceRequest uamsAuditRequest = new UamsAuditServiceRequest(aparams);
      uamsAuditRequest.setMethodId(UamsAuditServiceRequest.GETAUDITEVENTS_OBJECT_STRING_LONG_METHOD);

      try {
        return (UamsEnumeration)handleRequest(uamsAuditRequest);
      }
      catch (UamsSecurityException ue)
      {
        throw ue;
      }
      catch (UamsOperationException ue)
      {
        throw ue;
      }
      catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }
  }
}
