package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;

import java.sql.Connection;

/**
 * Link between one kind of UAMS object and its relation: each call works on the connection it is
 * given, which the caller takes from and gives back to its pool.
 */
public interface ObjectSchemaLink {

    /**
     * @param duplicateCode vendor error code of a duplicate key, reported as UamsDuplicationException
     */
    void addObject(Connection connection, UamsObject object, int duplicateCode) throws UamsException;

    Object getObject(Connection connection, String name) throws UamsException;

    void setObject(Connection connection, UamsObject object) throws UamsException;

    void deleteObject(Connection connection, String name) throws UamsException;

    /**
     * @param condition SQL condition (without "where"), or null for every object
     */
    UamsEnumeration enumObjects(Connection connection, String condition, long maxResults) throws UamsException;
}
