package mellano.jutil.message;

/**
 * Stand-in for the maker's mellano.jutil library (not served by any registry): the Messenger
 * base class, with the three message channels its subclasses call. Errors go to standard error,
 * trace and log lines to standard output, each line tagged with its channel.
 */
public class Messenger {

	public Messenger() {
	}

	public void ERROR(String message) {
		System.err.println("ERROR: " + message);
	}

	public void TRACE(String message) {
		System.out.println("TRACE: " + message);
	}

	public void LOG(String message) {
		System.out.println("LOG: " + message);
	}
}
