/*
 * Bundles the services a policy engine needs while evaluating rules: role hierarchy, separate
 * object managers per object kind, the object factory, naming and ticket helpers, a data manager
 * and a storage resource.
 */
package mellano.uams.authz.policy;

import mellano.uams.UamsPropertiesOwner;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.obj.UamsResource;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uams.ticket.UamsTicketAttrHelper;

/**
 * This class groups objects needed for normal policy engine operation.
 * 
 */
public interface UamsPolicyOperationalContext extends UamsPropertiesOwner
{
	UamsRoleHierarchyService getRoleHierarchyService();
	
	/**
	 * Several getters share the UamsObjectManager type; the getter chosen, not the type, tells
	 * which kind of object the manager handles.
	 */
	UamsObjectManager getRoleManagerService();

	UamsObjectManager getUserManagerService();

	UamsObjectManager getNamespaceManagerService();

	UamsObjectManager getResourceManagerService();

	UamsObjectManager getPolicyManagerService();

	UamsObjectFactory getObjectFactoryService();

	UamsObjectNameHelper getUamsObjectNameHelper();

	UamsTicketHelper getUamsTicketHelper();
	UamsTicketAttrHelper	getUamsTicketAttrHelper();
	UamsDataManager getUamsDataManager();

	UamsResource getStorageResource();

}
