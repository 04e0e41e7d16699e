/*
 * Contract for storing, reading, updating, deleting and listing UamsObjects by name through a JDBC
 * Connection supplied by the caller on every call. Listing methods take a condition string and a
 * maximum count, and implementations also take part in UamsInitializable initialisation.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.sql.Connection;
import java.util.Vector;

public interface ExtObjectSchemaLink extends UamsInitializable
{

    public static final int ORACLE_DB_TYPE = 0;
    public static final int MYSQL_DB_TYPE = 1;
    public static final int DB2_DB_TYPE = 2;
    public static final int SQLSERVER_DB_TYPE = 3;

    /**
     * _code lets the caller pass the vendor error code that signals a duplicate key;
     * DefaultLongRawSchemaLink compares it with SQLException.getErrorCode.
     */
    void addObject(Object _context, Connection _con,
                   UamsObject _obj, int _code) throws UamsException;

    Object getObject(Object _context, Connection _con,
                     String _name) throws UamsException;

    void setObject(Object _context, Connection _con,
                   UamsObject _obj) throws UamsException;

    void deleteObject(Object _context, Connection _con,
                      String _name) throws UamsException;

    UamsEnumeration enumObjects(Object _context, Connection _con,
                                   String _condition, long _maxCount) throws UamsException;

    Vector getObjectsNames(Object _context, Connection _con,
                                   String _condition, long _maxCount) throws UamsException;

}
