/*
 * A target entry holding a server reference and service ID whose service ID can be reset later,
 * and which counts as equal to another entry when both have equal server connection references.
 */
package mellano.uamsimpl.client.comm.generic;

import mellano.uamsimpl.client.comm.impl.UamsTargetEntry;

public class UamsLcTargetEntry extends UamsTargetEntry {

    public UamsLcTargetEntry(Object serverRef) {
        // With no service ID given, -1 is passed instead.
        super(serverRef, -1);
    }

    public UamsLcTargetEntry(Object serverRef, int serviceID) {
        super(serverRef, serviceID);
    }

    public UamsLcTargetEntry(Object serverRef, int serviceID, int status) {
        // The connection status is set only after the superclass has stored the server reference.
        super(serverRef, serviceID);
        ((ObjectConnection) this.serverConnRef).setConnectionStatus(status);
    }

    public void setServiceID(int serviceID) {
        m_serviceID = serviceID;
    }

    /**
     * The service ID plays no part in equality.
     */
    public boolean equals(Object o) {
        return (this.getServerConnRef().equals(((UamsLcTargetEntry) o).getServerConnRef()));
    }
}
