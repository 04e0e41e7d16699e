package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;


/**
 * This class represents an external storage cleaner.  It is a stand alone
 * application that cleans the storage from expired sessions.
 *
 */
public class StorageCleaner  {
    /**
     * Session expiration timeout parameter name.
     * Sessions whose expiration is at or before the current time minus this
     * timeout period are closed by the cleaner.
     */
    public static final String SESSION_EXPIRATION_TIMEOUT_PN = "session.cleaner.expiration.timeout";

    /**
     * Session expiration timeout default value in seconds.
     */
    protected static final int DEFAULT_SESSION_EXPIRATION_TIMEOUT = 15 * 60;

    /**
     * The storage cleaner sleeping time in seconds.
     * After this time the session cleaner will try to invalidate sessions in
     * the storage again.
     */
    public static final String SESSION_STORAGE_CLEANER_SLEEP_PN = "session.cleaner.sleep";

    /**
     * Session storage cleaner sleeping time.
     * Default value in seconds.
     */
    protected static final int DEFAULT_SESSION_STORAGE_CLEANER_SLEEP = 60;

    /**
     * Session expiration timeout in milliseconds.
     */
    protected long expirationTimeout = -1l;

    /**
     * Storage cleaner sleeping time in milliseconds.
     */
    protected long sleepTime = -1l;

    protected UamsSessionCtrlService service = null;

    /**
     * Passed as the limit of each getSessions query, so one pass asks for at most this many
     * sessions.
     */
    protected static int max = 5000;


    public static void main(String[] args)
        throws Exception {
        new StorageCleaner().activate();
    }

    public StorageCleaner()
        throws Exception {
        service = UamsSessionCtrl.getSessionCtrlService();
        // Seconds are turned into ms in int arithmetic before widening to long, so configured
        // values must stay below 2147484 seconds.
        expirationTimeout = 1000 * UamsSystem.getPropertyInt(
            SESSION_EXPIRATION_TIMEOUT_PN, DEFAULT_SESSION_EXPIRATION_TIMEOUT);
        sleepTime = 1000 * UamsSystem.getPropertyInt(
            SESSION_STORAGE_CLEANER_SLEEP_PN, DEFAULT_SESSION_STORAGE_CLEANER_SLEEP);
    }

    public void activate()
        throws Exception {

        long currentTimeMillis;
        UamsSession s;

        // Runs until an exception from the service escapes; main has no other way out.
        while (true) {
            currentTimeMillis = System.currentTimeMillis();
            // With the default 900 s timeout at time T, sessions whose expiration is at or before
            // T - 900000 are closed.
            UamsEnumeration en = service.getSessions(
                null, "(expiration <= " + (currentTimeMillis - expirationTimeout) + ")",
                max);
            while (en.hasMore()) {
                s = (UamsSession)en.next();
                service.closeSession(null, s.getName());
            }
            // An interrupted or failed sleep is ignored, and the next pass starts.
            try { Thread.sleep(sleepTime); } catch (Exception ex) {}
        }
    }

}
