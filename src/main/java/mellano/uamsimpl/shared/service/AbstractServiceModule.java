package mellano.uamsimpl.shared.service;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * This class serves as the base class for UAMS service module implementation.
 *
 */
public class AbstractServiceModule extends UamsAbstractModule
{
   protected UamsService service = null;

   /**
    * Does nothing.
    */
   public UamsModuleDescriptor introduce()
   {
      // No descriptor is provided; callers get null.
      return null;
   }

   /**
    * Calls the {@link #createService()} method.
    */
   public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
      // Subclasses override createService. The base version keeps whatever is already in service.
      service = createService();
   }

   /**
    * Sets the {@link #service} to <code>null</code>.
    */
   public void terminate() throws UamsOperationException {
      service = null;
   }

   /**
    * Returns the {@link #service} that is set at the {@link #init(UamsModuleManagmentContext context, UamsConfigProperties config)}
    * stage.
    */
   public UamsService getService() {
      return service;
   }

   /**
    * Returns the current {@link #service}.
    */
   protected UamsService createService() {
      // This returns the current field value, which is null on a first init unless a subclass set
      // it.
      return service;
   }
}//class AbstractServiceModule
