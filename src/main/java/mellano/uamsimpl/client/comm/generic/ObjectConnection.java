package mellano.uamsimpl.client.comm.generic;

/**
 * A connection to a server that sends one object and receives one object per call. Its status is
 * 1 before the first call, 4 while the server answers and 2 after a failure.
 */
public interface ObjectConnection {

    String getConnectionName();

    /**
     * A connection for one request and its answer; give it back with freeConnection.
     */
    Object getConnection() throws Exception;

    void sendObject(Object conn, Object object) throws Exception;

    Object receiveObject(Object conn) throws Exception;

    void freeConnection(Object conn);

    long getConnectionStatus();

    void setConnectionStatus(long status);
}
