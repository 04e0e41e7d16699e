package mellano.uams;

public interface UamsModuleManagment 
{
		/* Service interface access section */
		/**Take a reference to the service point object interface
		 * @param logicalName - the service logical name*/
		public	UamsService			getService(Object	ctx, String logicalName)
		throws UamsSecurityException, UamsNotFoundException;
		
		public	UamsService			getService(Object	ctx, int	iIndex)
		throws UamsNotFoundException, UamsSecurityException;
	
		public	int					getServiceIndex(Object securityCtx, String logicalName)
		throws UamsSecurityException, UamsNotFoundException;

		/**
		 * This method collects all server side service interfaces.
		 */
		public	UamsServiceAccessInfo[]	publishServices(Object	sCtx)
		throws	UamsSecurityException;
	
		/* properties access section*/
		/**Take a	property
		 * @param	key	- property name
		 * @param	_default - default value
		 */
		public	String		getProperty(String key, String _default);
		
		/**Take a	property
		 * @param	key	- property name
		 * @param	_default - default value
		 */
		public	int		getPropertyInt(String key, int _default);
		public	int		getPropertyInt(String key, String section, int _default);
		public	boolean	getPropertyBoolean(String key, boolean _default);
		
		/**Start module
		 */
		public	void	start(UamsCredential ctx)
		throws UamsSecurityException, UamsOperationException;
		/**Stop module
		 */
		public	void	stop(UamsCredential ctx)
		throws UamsSecurityException, UamsOperationException;
		/**Activate module
		 */
		public	void	activate(UamsCredential ctx)
		throws UamsSecurityException, UamsOperationException;
		/**Deactivate module
		 */
		public	void	deactivate(UamsCredential ctx)
		throws UamsSecurityException, UamsOperationException;
		/**Activate service by name
		 */
		public	void	activateService(UamsCredential ctx, String logicalName)
		throws UamsSecurityException, 
				UamsNotFoundException,
				UamsOperationException, 
				UamsNotFoundException;
		/**Deactivate service by name
		 */
		public	void	deactivateService(UamsCredential ctx, String logicalName)
		throws UamsSecurityException, 
					UamsNotFoundException, 
					UamsOperationException;
		/**Activate service by index
		 */
		public	void	activateService(UamsCredential ctx, int iIndex)
		throws UamsSecurityException, 
				UamsNotFoundException, 
				UamsOperationException;
		/**Deactivate service by index
		 */
		public	void	deactivateService(UamsCredential ctx, int iIndex)
		throws UamsSecurityException, 
			UamsNotFoundException, 
			UamsOperationException;
	
	
}
