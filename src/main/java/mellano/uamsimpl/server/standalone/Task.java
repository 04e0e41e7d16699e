/*
 * An abstract unit of work tied to a selection key. run passes request bytes either straight to
 * runOnBuffer or, as an array copy, to runOnArray, whose result is copied back into a buffer.
 */
package mellano.uamsimpl.server.standalone;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

public abstract class Task {
	
	protected SelectionKey key = null;

	public Task() {
	}

	public Task(SelectionKey key) {
		this.key = key;
	}

	public void setKey(SelectionKey key) {
		this.key = key;
	}
	
	public SelectionKey getKey() {
		return key;
	}

	public void clear() {
		key = null;
	}

	public ByteBuffer run(ByteBuffer buf) throws Exception {
		if (key == null)
			throw new Error("Selection key is not set");
		if (isRunOnBufferImplemented())
			return runOnBuffer(buf);
		byte[] result = null;
		byte[] input = null;
		if (buf.hasArray())
			input = buf.array();
		else {
			input = new byte[buf.limit()];
			for (int i = 0; i < input.length; i++) {
				input[i] = buf.get(i);
			}
		}
		result = runOnArray(input);
		ByteBuffer resultBuf = buf;
		// The result goes back in write state with its position after the result. A buffer that is
		// too small is replaced by a new heap buffer of exactly the result's length.
		if (resultBuf.capacity() >= result.length)
			resultBuf.clear();
		else
			resultBuf = ByteBuffer.allocate(result.length);
		resultBuf.put(result);
		return resultBuf;
	}

	protected ByteBuffer runOnBuffer(ByteBuffer buf) throws Exception {
		return buf;
	}

	protected byte[] runOnArray(byte[] buf) throws Exception {
		return buf;
	}

	protected abstract boolean isRunOnBufferImplemented();
}
