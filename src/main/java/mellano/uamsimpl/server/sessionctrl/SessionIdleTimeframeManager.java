package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.sessionctrl.UamsExtendedSession;
import mellano.uamsimpl.server.log.filter.LogFilteringModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class is responsible for dumping the idle-session information into
 * specific timeframe buckets for later update of the underlying storage.
 * The idle info is grouped into time-frames so that the storage is updated
 * once per time-frame.<br/>
 * We are using the well-known based TimeframeDumper thread that wakes in
 * predefined paces , retrieves the session idle data for its time-frame
 * and pass it to the updater for persistence.
 *
 */
public class SessionIdleTimeframeManager
{
    /**
     * When no listener is registered, dumped buckets are thrown away and the direct-update path is
     * skipped.
     */
    private ITimeframeUpdateListener m_updateListener; //handler to timeframes
    private TimeframeDumperThread m_dumperThread; //timeframe dumper thread
    private volatile boolean m_stopThread = false; //indicator for stopping the dumper

    //mapping of timeframes to session entries
    private Map<Long,Map<String,Long>> m_timeFrameBuckets = null;
    /**
     * Every bucket is an offset in ms from this instant, which is taken at construction and not
     * when the thread starts.
     */
    private final long m_firstTimeFrame = System.currentTimeMillis(); //ref point
    private long m_timeframeSize; //the time-frame roll

    //debug and logging
    private SimpleDateFormat m_dateFormater =
        new SimpleDateFormat("HH:mm:ss"); //time formatter
    private Logger m_logger = null;
    private static final String m_logName = "uams.sessionIdle"; //log-name
    private boolean m_isInDebugMode = false; //debug-mode indicator


    /**
     * Construct a new Time Frame Manager
     * @param timeframeSize - the roll-size(pace) in which the time-frames are
     *                        objects constructed
     */
    public SessionIdleTimeframeManager(long timeframeSize)
    {
        m_timeFrameBuckets = new HashMap<Long,Map<String,Long>>();
        m_dumperThread = new TimeframeDumperThread();
        // As a daemon, the dumper never keeps the JVM alive by itself.
        m_dumperThread.setDaemon(true);
        m_timeframeSize = timeframeSize;

        //initialize the logger and take note if we need to debug
        LogFilteringModule.initiateJavaLogger(
                m_logName,
                m_logName + ".log",
                false,
                63);
        m_logger = Logger.getLogger(m_logName);
        // getLevel() returns null when no level was set on this logger, and that also counts as
        // debug mode here.
        m_isInDebugMode = (m_logger.getLevel() != Level.OFF);
    }

    /**
     * Hook a listener for updating the established timeframe.
     * @param updateListener - The implementation for the timeframe update
     *                         interface
     */
    public void registerIdleTimeUpdater(ITimeframeUpdateListener updateListener)
    {
        m_updateListener = updateListener;
    }

    /**
     * Handle the insertion of the given session into the timeframe buckets.
     * @param sess - The session to be inserted
     * @throws UamsException-general uams error
     */
    public synchronized void handleSession(UamsExtendedSession sess) throws UamsException
    {
        //get the target timeframe
        long sessionTimeframe = calculateBucketForSession(sess);
        long now = System.currentTimeMillis(); //the current time

        //handle debug and log info
        StringBuffer sb = null;
        // The buffer exists only in debug mode, and sb stays null otherwise, so every later append
        // sits under the same guard.
        if (m_isInDebugMode)
        {
            sb = new StringBuffer();
            sb.append(sess.getName());
            sb.append(formatNowIdleForDebug(sess.getAbsoluteIdleTime()));
        }

        //calculate the new idle session data for the timeframe
        long newIdleTime = -1;
        // The touch time is at or after now only when it was set in this same millisecond or ahead
        // of the clock. With a 10000 ms timeframe, a touch at T is stored as T+5000.
        if (sess.getLastTouchTime() >= now) //session was recently refreshed
        {
            //add half a timeframe size as a margin between the refresh time
            //of the session and the wake-up time of the bucket dumper
            newIdleTime = sess.getLastTouchTime() + (m_timeframeSize / 2);
        }
        else //use the current time
        {
            // Here the stored value is the time of this call, not the session's own touch time.
            newIdleTime = now;
        }

        //complete the log
        if (m_isInDebugMode)
        {
            // The logged value is the projected idle moment: newIdleTime plus the session's idle
            // timeout.
            sb.append(" NewIdle=").append(
                    formatTimeForDebug(newIdleTime +
                            sess.getIdleTimeout()));
            sb.append(formatBucketForDebug(sessionTimeframe));
            // The later branches append to this same buffer and log it again, so their lines
            // repeat this prefix.
            logDebug(sb.toString());
        }

        //if the request is for an older time-bucket and the bucket was already
        //dumped then add an 'update' request directly to the underlying storage
        if (sessionTimeframe <= m_dumperThread.getLastProccesedBucket() &&
                m_updateListener != null)
        {
            //if the session is already idle then ignore this request
            if (sess.getAbsoluteIdleTime() < now)
            {
                //log the incident
                if (m_isInDebugMode)
                {
                    sb.append(" Session is idled, ignoring refresh request ");
                    sb.append(formatNowIdleForDebug(sess.getAbsoluteIdleTime()));
                    logDebug(sb.toString());
                }

                //skip
                return;
            }
            else
            {
                //log the timeframe & session
                if (m_isInDebugMode)
                {
                    sb.append(" Session bucket was already dumpped.Flushing ");
                    sb.append("session ");
                    sb.append(formatNowIdleForDebug(sess.getAbsoluteIdleTime()));
                    sb.append(formatBucketForDebug(sessionTimeframe));
                    logDebug(sb.toString());
                }

                //use the now time
                Map<String,Long> entries = new HashMap<String,Long>();
                // The dumper only moves forward, so an entry placed in a bucket it has already
                // processed would never be sent. The entry is pushed at once instead, stamped with
                // the call time.
                entries.put(sess.getName(),now);
                m_updateListener.updateTimeFrame(entries);
                return;
            }
        }

        //if we found a matching bucket then hook the session into it
        Map<String,Long> timeframe = null;
        // Buckets are created on demand and keyed by the start offset from
        // calculateBucketForSession.
        if (m_timeFrameBuckets.containsKey(sessionTimeframe))
        {
            timeframe = m_timeFrameBuckets.get(sessionTimeframe);
        }
        else
        {
            timeframe = new HashMap<String,Long>();
            m_timeFrameBuckets.put(sessionTimeframe, timeframe);
        }

        //hook the session into its bucket
        synchronized (timeframe)
        {
            // A later call for the same session in the same bucket replaces the earlier value.
            timeframe.put(sess.getName(),newIdleTime);
        }
    }

    /**
     * Get the matching bucket for the given session.
     * @param sess - The session to calculate for
     * @return - The assigned time-frame bucket. A long representing the first
     *           time(ms) in which the bucket goes into effect.
     */
    private long calculateBucketForSession(UamsExtendedSession sess)
    {
        //first we get the relative time(ms) since we started
        long relativeIdle = getRalativeTime(sess.getAbsoluteIdleTime());

        //now remove the reminder so we get the 'first in row'
        return (relativeIdle - (relativeIdle % m_timeframeSize));
    }

    /**
     * Extract and return the relative time passed from the time of the dumper
     * first run.
     * @param absTime - The absolute time of session idle-timeout
     * @return - The relative time in milliseconds
     */
    private long getRalativeTime(long absTime)
    {
        // The result is negative for times before construction. With a 10000 ms timeframe, an idle
        // time 25300 ms after the reference gives 25300, which calculateBucketForSession rounds
        // down to bucket 20000.
        return (absTime - m_firstTimeFrame);
    }

    /////////////////////////////////////////////////////////////
    // Debug methods
    /////////////////////////////////////////////////////////////

    private String formatBucketForDebug(long bucket)
    {
        // With a 10000 ms timeframe, bucket 20000 prints as [20000-29999].
        long bucketEnd = bucket + m_timeframeSize - 1;
        return " Bucket=[" + bucket + "-" + bucketEnd + "]";
    }

    private String formatTimeForDebug(long val)
    {
        // Shows the wall-clock HH:mm:ss, then the offset from the reference point in brackets.
        synchronized (m_dateFormater)
        {
            return (m_dateFormater.format(new Date(val)) + "[" +
                        (getRalativeTime(val)) + "]");
        }
    }

    public String formatNowIdleForDebug(long idleTime)
    {
        return
        (" Now=" + formatTimeForDebug(System.currentTimeMillis())
                + " Idle=" + formatTimeForDebug(idleTime));
    }
    ////////////////////////////////////////////////////////////
    // Runtime components
    ////////////////////////////////////////////////////////////

    /**
     * Attempt to activate the TimeFrame Dumper thread that runs as a daemon
     * monitoring the timeframes using a well-known pace and dumping the
     * session idle-time updates into the underlying storage through the
     * custom timeframe handler.
     */
    public void startDumperThread()
    {
        //activate the timeframe dumping task (once: it keeps running while deactivated)
        if (m_dumperThread.getState() == Thread.State.NEW) m_dumperThread.start();
    }

    /**
     * This only raises the flag. The dumper sees it after its current sleep, so stopping can take
     * up to one timeframe.
     */
    public void stopDumperThread()
    {
        m_stopThread = true;
    }

    /**
     * Internal logging routine
     */
    private void logDebug(String msg)
    {
        m_logger.log(Level.FINEST,msg);
    }

    /**
     * Log error
     */
    private void logError(String msg)
    {
        m_logger.log(Level.SEVERE,msg);
        DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,msg);
    }

    /**
     *
     * Timeframe Dumper thread.
     * This guy simply wakes-up in the requested wake-up pace rate and dumps
     * the time frame entry matching the last bucket, then passes it to the
     * registered listener for applying the changes to the underlying database.
     *
     */
    private class TimeframeDumperThread extends Thread
    {
        //the internal time-frame interval tracker
        private long m_lastProccesedBucket = 0;

        /**
         * Counts passes starting at 1. Pass n handles bucket n * m_timeframeSize, so buckets
         * advance one per pass however late the pass runs.
         */
        private long m_iteration = 0;

        public void run()
        {
            // An interrupt only cuts the current sleep short; the loop ends only through
            // m_stopThread.
            while (!m_stopThread)
            {
                try
                {
                    //advance the intervals
                    m_iteration++;

                    //now get the current time so we can measure the time we
                    //typically spent during all time-frame update sequence
                    long before = System.currentTimeMillis();

                    //now calculate the bucket we should handle
                    long bucketToHandle = m_iteration * m_timeframeSize;

                    //extract the bucket into an iterable list and take note
                    //of the handled bucket
                    Map<String,Long> bucket;
                    synchronized (SessionIdleTimeframeManager.this)
                    {
                        bucket = m_timeFrameBuckets.remove(bucketToHandle);
                        m_lastProccesedBucket = bucketToHandle;
                    }

                    //get the matching bucket and handle it by moving its data
                    //into the underlying storage
                    if (bucket != null)
                    {
                        //log the incident
                        logDebug(
                                "TimeframeDumper: Now=" +
                                formatTimeForDebug(System.currentTimeMillis()) +
                                " proccessing " + formatBucketForDebug(bucketToHandle));

                        // With no listener, the removed bucket is dropped.
                        if (m_updateListener != null)
                        {
                            try
                            {
                                //in this method we fire the timeframe to be
                                //handled as a whole
                                m_updateListener.updateTimeFrame(bucket);
                            }
                            catch (UamsException ex)
                            {
                                //log this...
                                logError("Failed to update idle timeframe " +
                                        "bucket " +
                                        formatBucketForDebug(bucketToHandle) +
                                            "." + ex.getMessage());
                            }
                        }
                    }

                    //so we may sleep wisely
                    long sleepTime = ((System.currentTimeMillis() - before));
                    // Sleeping for the remainder keeps passes one timeframe apart. With a 10000 ms
                    // frame and 300 ms of work, the sleep is 9700 ms. When work takes a whole
                    // frame or more, the next pass starts at once.
                    if (sleepTime < m_timeframeSize)
                    {
                        Thread.sleep(m_timeframeSize - sleepTime);
                    }
                }
                catch (InterruptedException e)
                {
                    //ignore
                }
            }
        }

        /**
         * handleSession reads this to tell whether a bucket was already dumped. It stays 0 until
         * the first pass removes its bucket.
         */
        public long getLastProccesedBucket()
        {
            return m_lastProccesedBucket;
        }
    }

    /**
     * Custom listener for the timeframe buckets manager
     *
     */
    public interface ITimeframeUpdateListener
    {
        /**
         * Keys are session names, and values are idle timestamps in ms: either the computed
         * newIdleTime or the call time.
         */
        public void updateTimeFrame(Map<String,Long> timeframe)
            throws UamsException;
    }
}
