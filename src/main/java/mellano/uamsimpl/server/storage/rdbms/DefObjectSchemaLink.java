package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Base class for object schema link implementations.
 * This class uses serialization to store objects in the (BLOB) column of the
 * relation table.
 */

public abstract class DefObjectSchemaLink implements ObjectSchemaLink {

    /**
     * Name of the relation.
     */
    protected String m_table;

    /**
     * Constructor: only a name of the corresponding relation is kept.
     *
     * @param table a name of the relation (table)
     */
    protected DefObjectSchemaLink(String table) {
        m_table = table;
    }

    /**
     * Adds a new object.
     *
     * @param connection     a database connection
     * @param object         the object to store in the relation
     * @param duplicateCodes an error code caught in case of duplication
     * @throws UamsOperationException if there was an error while saving the object
     */
    public void addObject(Connection connection,
                          UamsObject object,
                          int duplicateCodes)
            throws UamsOperationException, UamsDuplicationException {

        PreparedStatement pstm = null;
        try {

            try {
                pstm = connection.prepareStatement(
                        "insert into " + m_table + " values( ?, ?, ?)"
                );
                pstm.setString(1, object.getName());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.close();
                byte[] encoded = bos.toByteArray();
                pstm.setInt(2, encoded.length);
                pstm.setBytes(3, encoded);
                pstm.executeUpdate();
            } finally {
                if (pstm != null) {
                    pstm.close();
                }
            }

        } catch (SQLException e) {
            if (e.getErrorCode() == duplicateCodes) {
                throw new UamsDuplicationException(
                        m_table + ":" + e.getMessage());
            } else if (ResourcePool.checkErrorCode(e)) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR,
                        UamsException.getNestedMessage(m_table + ":" + e.getMessage(), e)
                );
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR,
                        UamsException.getNestedMessage(m_table + ":" + e.getMessage(), e)
                );
            }
        } catch (Exception e) {
            throw new UamsOperationException(
                    -1,
                    UamsException.getNestedMessage(e.getMessage(), e));
        }
    }

    /**
     * Retrieves an object by its name.
     *
     * @param connection    a database connection
     * @param uamsObjectKey the name of the uams object to retrieve
     * @return a uams object
     * @throws UamsOperationException if there was an error while reading the object
     * @throws UamsNotFoundException  if the given key was not found
     */
    public Object getObject(Connection connection,
                            String uamsObjectKey)
            throws UamsOperationException, UamsNotFoundException {

        Object retObj = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        boolean notFound = false;

        try {

            try {
                pstm = connection.prepareStatement("select length, info from " + m_table + " where name =?");
                pstm.setString(1, uamsObjectKey);
                rs = pstm.executeQuery();

                if (rs.next()) {

                    final int lenLeft = rs.getInt("length");
                    byte[] encoded = new byte[lenLeft];
                    encoded = rs.getBytes("info");

                    ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
                    ObjectInputStream ois = new ObjectInputStream(bis);

                    retObj = ois.readObject();
                    ois.close();

                } else {
                    notFound = true;
                }

            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
            }
        } catch (SQLException e1) {
            if (ResourcePool.checkErrorCode(e1)) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR,
                        m_table + ":" + e1.getMessage());
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR,
                        m_table + ":" + e1.getMessage());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new UamsOperationException(
                    -1,
                    UamsException.getNestedMessage(m_table + ":" + e2.getMessage(), e2));
        }

        if (notFound) {
            throw new UamsNotFoundException(
                    "object " + uamsObjectKey + " was not found in " + m_table);

        }
        return retObj;
    }

    /**
     * Replaces an object value with a new one.
     *
     * @param connection a database connection
     * @param uamsObject a uams object to update
     * @throws UamsOperationException if there was an error while saving the object
     * @throws UamsNotFoundException  if the given key was not found
     */
    public void setObject(Connection connection, UamsObject uamsObject)
            throws UamsOperationException, UamsNotFoundException {

        PreparedStatement pstm = null;
        boolean notUpdated = false;

        try {

            try {
                pstm = connection.prepareStatement("update " + m_table + " set length = ?, info = ? where name =?");

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(uamsObject);
                oos.close();
                byte[] encoded = bos.toByteArray();
                pstm.setInt(1, encoded.length);
                pstm.setBytes(2, encoded);
                pstm.setString(3, uamsObject.getName());

                notUpdated = pstm.executeUpdate() == 0;
            } finally {
                if (pstm != null) {
                    pstm.close();
                }
            }

        } catch (SQLException e1) {
            if (ResourcePool.checkErrorCode(e1)) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR,
                        m_table + ":" + e1.getMessage());
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR,
                        m_table + ":" + e1.getMessage());
            }
        } catch (Exception e2) {
            throw new UamsOperationException(
                    -1,
                    m_table + ":" + e2.getMessage());
        }

        if (notUpdated) {
            throw new UamsNotFoundException(
                    "Object " + uamsObject.getName() + " was not found in " + m_table);
        }
    }

    /**
     * Deletes an object by its name.
     *
     * @param connection    a database connection
     * @param uamsObjectKey a name of the object to delete
     * @throws UamsOperationException if there was an error while deleting the object
     * @throws UamsNotFoundException  if the given key was not found
     */
    public void deleteObject(Connection connection, String uamsObjectKey)
            throws UamsOperationException, UamsNotFoundException {

        PreparedStatement pstm = null;
        try {

            try {
                pstm = connection.prepareStatement("delete from " + m_table + " where name =?");
                pstm.setString(1, uamsObjectKey);
                boolean notFound = pstm.executeUpdate() == 0;
                if (notFound) {
                    throw new UamsNotFoundException(
                            "object " + uamsObjectKey + " was not found in " + m_table);
                }
            } finally {
                if (pstm != null) {
                    pstm.close();
                }
            }

        } catch (SQLException e1) {
            if (ResourcePool.checkErrorCode(e1)) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR,
                        m_table + ":" + e1.getMessage());
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR,
                        m_table + ":" + e1.getMessage());
            }
        }
    }

    /**
     * Enumerates a collection of objects defined by condition.
     *
     * @param connection a database connection
     * @param condition  condition expression
     * @param maxResults a maximum number of objects to return
     * @return an enumeration of objects
     * @throws UamsOperationException if there was an error while reading the objects
     */
    public UamsEnumeration enumObjects(Connection connection,
                                       String condition,
                                       long maxResults)
            throws UamsOperationException {

        Statement stmt = null;
        ResultSet rs = null;

        Vector v = null;
        long index = 0;
        try {
            try {
            stmt = connection.createStatement();

            rs = stmt.executeQuery("select  length, info from " + m_table +
                    ((condition != null) ? " where " + condition : ""));
            v = new Vector();
            int lenLeft;
            byte[] encoded;
            while (rs.next() && index < maxResults) {
                lenLeft = rs.getInt("length");
                encoded = new byte[lenLeft];
                v.addElement(rs.getBytes("info"));
                ++index;
            }

            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (SQLException e1) {
            if (ResourcePool.checkErrorCode(e1)) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR,
                        m_table + ":" + e1.getMessage());
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR,
                        m_table + ":" + e1.getMessage());
            }

        } catch (Exception e2) {
            throw new UamsOperationException(
                    UamsOperationException.JDBC_ERROR,
                    m_table + ":" + e2.getMessage());
        }

        return new ObjectEnumeration(v);
    }

}
