/*
 * Holds the server counters and moves them as seven big-endian ints, 28 bytes in all: getStatData
 * writes them and init reads them back in the same order. The module's statistics agent sets the
 * pool counts before each reply, and the report methods accumulate the connection and request
 * totals.
 */
package mellano.uamsimpl.server.standalone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ServerStatistics {

	protected int dispatchers_count = 0;
	protected int active_dispatchers_count = 0;
	protected int runners_count = 0;
	protected int active_runners_count = 0;
	protected int connected_clients = 0;
	protected int total_connects_accepted = 0;
	protected int total_requests_received = 0;

	/**
	 * A batch of cnt accepts raises both counters, while reportDisconnect lowers only the open
	 * count. After 3 accepts and 1 disconnect, connected_clients is 2 and total_connects_accepted
	 * is 3.
	 */
	protected void reportNewConnects( int cnt) {
		total_connects_accepted += cnt;
		connected_clients += cnt;
	}
	
	protected void reportDisconnect() {
		connected_clients--;
	}

	public int getConnected_clients() {
		return connected_clients;
	}

	public int getTotalConnects() {
		return total_connects_accepted;
	}
	
	public int getTotalRequestsReceived() {
		return total_requests_received;
	}

	protected void reportRequestsReceived( int cnt) {
		total_requests_received += cnt;
	}

	public int getDispatchers_count() {
		return dispatchers_count;
	}

	protected void setDispatchers_count(int value) {
		dispatchers_count = value;
	}

	public int getActive_dispatchers_count() {
		return active_dispatchers_count;
	}

	protected void setActive_dispatchers_count(int value) {
		active_dispatchers_count = value;
	}

	public int getRunners_count() {
		return runners_count;
	}

	protected void setRunners_count(int value) {
		runners_count = value;
	}

	public int getActive_runners_count() {
		return active_runners_count;
	}

	protected void setActive_runners_count(int value) {
		active_runners_count = value;
	}

	public void init(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		// Setting the position to data.length leaves the wrapped array in write state, so the flip
		// in init(ByteBuffer) yields position 0 and limit data.length.
		buf.position(data.length);
		init( buf);
	}

	public void init(ByteBuffer buf) {
		// buf is expected in write state, with its position just past the data, and flip turns
		// that position into the limit. Fewer than 28 bytes makes IntBuffer.get throw
		// BufferUnderflowException, and any bytes after the seventh int are ignored.
		buf.flip();
		IntBuffer inbuf = buf.order(ByteOrder.BIG_ENDIAN).asIntBuffer();
		dispatchers_count = inbuf.get();
		active_dispatchers_count = inbuf.get();
		runners_count = inbuf.get();
		active_runners_count = inbuf.get();
		connected_clients = inbuf.get();
		total_connects_accepted = inbuf.get();
		total_requests_received = inbuf.get();
	}

	public void getStatData(ByteBuffer buf) {
		// buf needs at least 28 bytes of capacity, otherwise the puts throw
		// BufferOverflowException.
		buf.clear();
		// field order in the data block must match the read order in init()
		IntBuffer ib = buf.order(ByteOrder.BIG_ENDIAN).asIntBuffer();
		ib.put(dispatchers_count);
		ib.put(active_dispatchers_count);
		ib.put(runners_count);
		ib.put(active_runners_count);
		ib.put(connected_clients);
		ib.put(total_connects_accepted);
		ib.put(total_requests_received);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb
				.append("\tOpened connections:    ").append(connected_clients)
				.append('\n').append("\tDispatchers pool:      ").append(
						dispatchers_count).append('\n').append(
						"\tActive dispatchers:    ").append(
						active_dispatchers_count).append('\n').append(
						"\tRunners pool:          ").append(runners_count)
				.append('\n').append("\tRunners active:        ").append(
						active_runners_count).append('\n').append(
						"\tConnections accepted:  ").append(
						total_connects_accepted).append('\n').append(
						"\tRequests accepted:     ").append(
						total_requests_received);
		return sb.toString();
	}

}
