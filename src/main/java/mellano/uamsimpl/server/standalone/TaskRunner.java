/*
 * A pool worker that serves one client request per task. execute assigns the task under the
 * monitor lock and notifies that monitor. doJob reads a message from the task's socket, runs the
 * task on it and writes the reply back. tearDownHookUp clears the buffers and nulls the task. A
 * connection that is closed, unreadable or unwritable gets its socket closed, its key cancelled
 * and a disconnect reported.
 */
package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.comm.generic.socket.ChannelCommunicator;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class TaskRunner extends AbstractManagedRunnable {

	protected Task task = null;
	protected ByteBuffer headBuffer = null;
	protected ByteBuffer dataBuffer = null;
	protected int DEF_BYTE_BUFFER_LEN = 1024;
	protected ChannelCommunicator communicator = null;
	protected ServerStatistics stats = null;

	public TaskRunner(ResourcePool pool, ServerStatistics stats) {
		super(pool);
		headBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.BIG_ENDIAN);
		dataBuffer = ByteBuffer.allocateDirect(DEF_BYTE_BUFFER_LEN);
		communicator = new ChannelCommunicator();
		communicator.setBlocking(false);
		this.stats = stats;
	}

	protected boolean isGoingToHange() {
		return task == null;
	}

	protected Object getHangObject() {
		return monitor;
	}

	protected void doJob() throws Exception {
		SocketChannel sc = (SocketChannel) task.getKey().channel();
		if (!sc.socket().isConnected()) {
			sc.socket().close();
			task.getKey().cancel();
			stats.reportDisconnect();
			return;
		}
		ByteBuffer data = null;
		try {
			data = communicator.pullData(sc, headBuffer, dataBuffer);
		}
		catch (IOException e) {
			data = null;
		}
		if (data == null) {
			sc.socket().close();
			stats.reportDisconnect();
			task.getKey().cancel();
			return;
		}
		data.flip();
		ByteBuffer result = task.run(data);
		// Both branches leave dataBuffer positioned just past the reply. A reply that outgrew the
		// buffer, for example 1500 bytes against 1024, arrives as a new heap buffer. It is copied
		// into a direct buffer of twice that capacity, 3000 bytes, which the runner keeps from
		// then on.
		if (result != dataBuffer) {
			dataBuffer = ByteBuffer.allocateDirect(result.capacity() * 2);
			result.flip();
			dataBuffer.put(result);
		}
		try {
			communicator.pushData(sc, headBuffer, dataBuffer);
		}
		catch (IOException e) {
			sc.socket().close();
			stats.reportDisconnect();
			task.getKey().cancel();
			return;
		}
		// The first wakeup releases a selector blocked in select before the interest change. The
		// second makes it select again with OP_READ restored on the key.
		task.getKey().selector().wakeup();
		task.getKey().interestOps(SelectionKey.OP_READ);
		task.getKey().selector().wakeup();
	}

	protected void tearDownHookUp() {
		// reset buffers
		headBuffer.clear();
		dataBuffer.clear();
		task = null;
	}

	public void execute(Task _task) throws Exception {
		if (isInUse())
			System.out.println("\t getResource/inUse collision. To check. : ");
		synchronized (getHangObject()) {
			task = _task;
			getHangObject().notify();
		}
	}
}
