/*
 * Prints trace lines to standard output behind a fixed prefix. The TRACE methods print only when
 * the mellano.uams.trace system property was exactly "true" as the class loaded, while forceTrace
 * prints always; the Object overloads use the runtime class name of the payload.
 */
package mellano.uamsimpl.shared.utils;

public class Tracer 
{
    public final static String TRACE_HEADER = ">>>UAMS>>> ";

    public final static String PN_RUN_TIME_TRACE = "mellano.uams.trace";

    private static boolean TRACE_ON = false;
    static 
    {
        // Read once at class load, so setting the property later changes nothing.
        TRACE_ON = "true".equals(System.getProperty(PN_RUN_TIME_TRACE, "false"));
    }

    public static void TRACE(Object payLoadObj, String method, Object msg)
    {
        TRACE(payLoadObj.getClass().getName(), method, msg);
    }

    public static void TRACE(String payLoadObj, String method, Object msg)
    {
        if (TRACE_ON)
            System.out.println(TRACE_HEADER + payLoadObj + "." + method + "()\n" + msg.toString());
    }

    public static void TRACE(String msg)
    {
        if (TRACE_ON)
            System.out.println(TRACE_HEADER + msg);
    }

    public static void TRACE(Throwable msg)
    {
        if (TRACE_ON)
        {
            System.out.println(TRACE_HEADER + "Thrown: \n" + msg.getMessage());
            // printStackTrace writes to standard error, so it may interleave out of order with the
            // header line on standard output.
            msg.printStackTrace();
        }
    }

    public static void forceTrace(Object payLoadObj, String method, Object msg)
    {
        forceTrace(payLoadObj.getClass().getName(), method, msg);
    }

    public static void forceTrace(String payLoadObj, String method, Object msg)
    {
        System.out.println(TRACE_HEADER + payLoadObj + "." + method + "()\n" + msg.toString());
    }

    public static void forceTrace(String msg)
    {
        System.out.println(TRACE_HEADER + msg);
    }

    public static void forceTrace(Throwable msg)
    {
        System.out.println(TRACE_HEADER + "Thrown: \n" + msg.getMessage());
        msg.printStackTrace();
    }

}
