package mellano.uamsx.sum.utils;

import mellano.uamsx.external.OperationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends timestamped error entries for users to a single file; all state is static and shared.
 */
public class SumDebugLog
{
    public static final String PN_MELLANO_SYSTEM_HOME = "mellano.system.home";

    /**
     * The path of the log directory
     */
    public static final String PN_SUM_LOG_DIR_NAME = "sum.log.dir.name";

    /**
     * The name of the log file within the log directory
     */
    public static final String PN_SUM_LOG_FILE_NAME = "sum.log.file.name";

    /**
     * The default SUM debug log file name
     */
    public static final String DEFAULT_SUM_LOG_FILE_NAME =
      "sum_dbg.log";

    /**
     * The indication whether we run in Debug mode, writing all to a debug log file
     */
    public static final String PN_SUM_DEBUG_MODE = "sum.debug.mode";
    public static final boolean DEFAULT_SUM_DEBUG_MODE = true;

    protected static boolean m_debugMode;
    protected static String m_logDirName; // From sum.log.dir.name
    protected static String m_logFileName; // From sum.log.file.name

    protected static BufferedWriter m_outStream = null;

    /**
     * Initializes the SUM log files
     * @throws OperationException if fails
     */
    public static void init() throws OperationException  {

        // Debug mode is on unless configured otherwise.
        m_debugMode = SumConfig.getBoolean(PN_SUM_DEBUG_MODE,
                                              DEFAULT_SUM_DEBUG_MODE
                                              );
        // With debug mode off no stream is opened; write checks the same flag, so it never touches
        // the unopened stream.
        if (!m_debugMode) {
            return;
        }

        // Falls back to the mellano.system.home system property when sum.log.dir.name is unset;
        // surrounding spaces are removed.
        String logDirName =
	        SumConfig.getString(PN_SUM_LOG_DIR_NAME,
                              System.getProperty(PN_MELLANO_SYSTEM_HOME));
        if (logDirName == null) {
            throw new OperationException("No log directory is configured. Please set " +
                                         PN_SUM_LOG_DIR_NAME + " or " +
                                         PN_MELLANO_SYSTEM_HOME + ".");
        }
        m_logDirName = logDirName.trim();

        // make sure the input is valid.
        if (!m_logDirName.equals("")) {
            // An empty directory name skips the directory check.
            File pathFile = new File(m_logDirName);
            if (!pathFile.isDirectory()) {

                throw new OperationException("The configured log path " +
                        m_logDirName +
                        " is not a valid directory.");
            }
        }
        m_logFileName =
          SumConfig.getString(PN_SUM_LOG_FILE_NAME, DEFAULT_SUM_LOG_FILE_NAME);

        // Make sure the log file can be opened
        File targetLogFile = new File(m_logDirName, m_logFileName);
        FileWriter fw = null;
        try {
            targetLogFile = new File(m_logDirName, m_logFileName);
            // Opens in append mode and closes at once, so an unwritable location fails here with
            // the read-only message before openLogFile runs; existing entries are kept.
            fw = new FileWriter(targetLogFile, true);
            fw.flush();
            fw.close();
        }
        catch (IOException ex) {

            // Failed to open log
            throw new OperationException("The configured path " +
                                         m_logDirName +
                                         " is read only. Please configure another log directory.");
        }

        // This code is not called unless the above init succeeded
        openLogFile();


    }

    /**
     * Open the log file ready for writing
     * @throws OperationException when it fails
     */
    private static void openLogFile() throws
      OperationException {
        File targetLogFile = new File(m_logDirName, m_logFileName);
        if (!targetLogFile.exists()) {
            try {
                targetLogFile.createNewFile();
            }
            catch (IOException ex2) {
                throw new OperationException(
                  "Cannot create log file: " + targetLogFile.getPath() +
                  ". The exception: " + ex2.getMessage());

            }
        }
        // Checked separately because a file that already exists may still be read-only.
        if (!targetLogFile.canWrite()) {
            throw new OperationException(
              "Cannot write to log file: " + targetLogFile.getPath());
        }

        try {
            // The stream stays open until terminate; append mode keeps entries from earlier runs.
            m_outStream = new BufferedWriter(new FileWriter(targetLogFile, true));
        }
        catch (IOException ex) {
            throw new OperationException(
              "Cannot write to log file: " + targetLogFile.getPath() +
              ". The exception: " + ex.getMessage());

        }

    }

    /**
     * Logs the log file with the stack trace of the throwable
     * @param userId id of the user being processed
     * @param t  throwable occurred
     */
    public static void log(String userId, Throwable t) {
        // A throwable with no message is logged with the message "null".
        write(userId, t.getMessage(), t);
    }

    /**
     * Logs an error message to the log file
     * @param userId id of the user being processed
     * @param err error message
     */
    public static void log(String userId, String err) {
        write(userId, err, null);
    }

    /**
     * Writes a timestamped entry to the log file, with the stack trace of the throwable if given
     * @param userId id of the user being processed
     * @param err error message
     * @param t  throwable occurred, may be null
     */
    protected static void write(String userId, String err, Throwable t) {

        if (!m_debugMode) {
            return;
        }

        // getting server time in milliseconds
        long curTime = System.currentTimeMillis();
        java.util.Date alertTs = new java.util.Date(curTime);
        // A new formatter is made for each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf =
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuffer sb = new StringBuffer(sdf.format(alertTs));
        // Entry form: timestamp, ">> SUM Error >>> Id : " user, " >> Message : " text, then the
        // stack trace when a throwable is given.
        sb.append(">> SUM Error >>> Id : ").append(userId).append(" >> Message : ").append(err);
        if (t!=null)
        sb.append(" The exception: " + stackTraceToString(t));

        String s = sb.toString();
        synchronized (SumDebugLog.class) {
        try {
	        m_outStream.write(s);
            m_outStream.newLine();
	        // Flushed after every entry so it reaches the file at once; write errors are dropped,
	        // so logging never fails the caller.
	        m_outStream.flush(); // write to file
        }
        catch (IOException ex) {
            //Failed writing to log
        }
        }
        return;
    }

    /**
     * Converts the throwable stack trace to a string value
     * @param t throwable occurred
     * @return string representation of the throwable stack trace
     */
    protected static String stackTraceToString(Throwable t)
    {
        StringBuffer sb = new StringBuffer();
        // Causes are written before the throwable itself; nested frames lack the tab indent used
        // for the outer frames.
        reportNestedException(sb, t);

        sb.append(t).append("\n");
        StackTraceElement[] se = t.getStackTrace();
        StackTraceElement s;
        for (int zz = 0; zz < se.length; zz++) {
            s = se[zz];
            sb.append("\t").append(s.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Recursively append the stack trace until no more causes exist
     * @param sb the stack trace string to be appended
     * @param t  the throwable to be appended to the stack trace
     */
    protected static void reportNestedException(StringBuffer sb,
                                         Throwable t)
    {
        // Walks the chain from the outermost cause inward; each level's end marker follows its
        // deeper causes, so the markers close in reverse order.
        if (t.getCause() != null)
        {
            sb.append("\nNested Exception/Error:\n\n");
            sb.append(t.getCause()).append("\n");

            StackTraceElement[] se = t.getCause().getStackTrace();
            StackTraceElement s;

            for (int zz = 0; zz < se.length; zz++) {
                s = se[zz];
                sb.append(s.toString()).append("\n");
            }
            // recurse and report on any preceding cause
            reportNestedException(sb, t.getCause());
            sb.append("\nEnd of Nested Exception/Error.\n\n");
        }
    }


    public static void terminate() {
        try {
            if (m_outStream != null) {
                m_outStream.flush();
                m_outStream.close();
                // Nulling the stream makes a second terminate do nothing.
                m_outStream = null;
            }
        }
        catch (IOException ex) {
        }

    }

}
