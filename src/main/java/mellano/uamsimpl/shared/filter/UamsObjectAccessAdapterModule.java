/*
 * Loads an object-access adapter service from configuration and exposes it as this module's
 * service. init reads the class name under "object.adapter", creates an instance by reflection and
 * requires it to be a UamsObjectAccessAdapter. getService hands that instance out. getService
 * returns null before init and after terminate. introduce gives no descriptor.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class UamsObjectAccessAdapterModule extends UamsAbstractModule {
		public static final String PN_OBJECT_ADAPTER_CLASS = "object.adapter";
		protected UamsService         adapter=null;
					public  
			    UamsModuleDescriptor  introduce(){
	 				return  null;
		        	}
		        	 											public void  
		      	init(UamsModuleManagmentContext mmctx, UamsConfigProperties	config)
	      			throws	UamsOperationException{

					// A missing key comes back as the null default, so an unset class name is
					// reported as a configuration error, not a load failure.
					String	adapterClassName = config.getString(PN_OBJECT_ADAPTER_CLASS,	null);
					if (adapterClassName	==	null){
							throw	new UamsConfigurationException("Object adapter class is not defined.");
						}
					try{
							// The class needs a public no-argument constructor. A class that is
							// not a UamsService fails this cast, and the ClassCastException is
							// reported through the "Failed to instantiate" branch below.
							adapter	=	(UamsService)Class.forName(adapterClassName).newInstance();
						}catch (Exception	err){
								throw	new UamsConfigurationException(UamsException.getNestedMessage("Failed to instantiate adapter: "+adapterClassName,err));
							}
					if	(! (adapter	instanceof	UamsObjectAccessAdapter)){
							throw	new UamsConfigurationException("Illegal class for object adapter.");
						}
				}
				 										public void
				terminate()
	 				throws	UamsOperationException{
						adapter	=	null;
					}
									public UamsService
				getService(){
						return	adapter;
				}
}
