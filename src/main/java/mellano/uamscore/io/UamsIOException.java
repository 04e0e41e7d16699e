package mellano.uamscore.io;

import java.io.IOException;

/**
 * I/O error of the UAMS object streams.
 */
public class UamsIOException extends IOException {

	public UamsIOException(String msg) {
		super(msg);
	}
}
