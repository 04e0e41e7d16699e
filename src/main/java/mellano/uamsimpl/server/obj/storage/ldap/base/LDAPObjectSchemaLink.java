package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * Link between one object type and its LDAP entries, used by LDAPObjectManagerModule: it is
 * initialized with the module's context and properties (its pools are services of the context),
 * and each call carries the caller's context.
 */
public interface LDAPObjectSchemaLink {

    void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException;

    void addObject(Object ownerContext, UamsObject obj) throws UamsException;

    void removeObject(Object ownerContext, String name) throws UamsException;

    Object getObject(Object ownerContext, String name) throws UamsException;

    void setObject(Object ownerContext, UamsObject obj) throws UamsException;

    UamsEnumeration enumObjects(Object ownerContext, String filter, long max) throws UamsException;

    UamsEnumeration getObjectsNames(Object ownerContext, String filter, long max) throws UamsException;
}
