/*
 * Loads the terminalio native library on the first availability check and caches the result, so
 * later checks skip the load, and declares a native no-echo terminal read.
 */
package mellano.uamsimpl.shared.utils.io;

public final class TerminalIO {

	private static boolean loadAttempted = false;
	private static boolean isPresent = false;
	
	public synchronized static boolean isNoEchoAvailable() {
		if (!loadAttempted) {
			// Set before the load attempt, so a failed load is never retried and isPresent stays
			// false.
			loadAttempted = true;
			
			try {
				System.loadLibrary("terminalio");
				TerminalIO.isPresent = true;
			}
			catch (Error error) {
				// native library not available; isPresent stays false
			}
		}
		
		return TerminalIO.isPresent;
	}
	
	public synchronized static native String readTerminalNoEcho();
}
