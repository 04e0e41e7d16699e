package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;

/**
 * Link between one kind of UAMS object and its LDAP entries, used by LDAPManagerImpl: the
 * manager hands it its connection pools, then calls it by object name.
 */
public interface LDAPObjectSchemaLink {

    /**
     * One pool for reads and writes.
     */
    void init(LDAPConnectionPool pool);

    void init(LDAPConnectionPool readPool, LDAPConnectionPool writePool);

    void addObject(UamsObject obj) throws UamsException;

    void removeObject(String name) throws UamsException;

    Object getObject(String name) throws UamsException;

    void setObject(UamsObject obj) throws UamsException;

    UamsEnumeration enumObjects(String filter, long max) throws UamsException;
}
