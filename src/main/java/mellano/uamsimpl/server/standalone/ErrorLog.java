/*
 * Formats an exception as a block framed by dashed lines, holding an optional location label, the
 * thread name, the invoking class and the stack trace, then prints it to standard output. Both
 * shorter overloads supply the current thread and pass on to the four-argument form.
 */
package mellano.uamsimpl.server.standalone;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * Simple util class for logging errors.
 *
 */
public class ErrorLog
{
    public static void logException(Throwable t, Class where )
    {
        logException(null,t,Thread.currentThread(),where);
    }
    
    public static void logException(String where, Throwable t, Class invoker)
    {
        logException(where,t,Thread.currentThread(),invoker);
    }
    
    public static void logException(String where, Throwable t, Thread thread, Class invoker)
    {
        // A null thread falls back to the calling thread, so the name line always prints.
        if ( thread == null )
            thread = Thread.currentThread();
    
        StringWriter sw = new StringWriter();
        PrintWriter  pw = new PrintWriter(sw);
        
        pw.println("---------------------------");
         if(where!=null) {
            pw.println(where + ":");
        }
        pw.print(thread.getName());
        pw.println(" failed ");
        pw.print("in class ");
        pw.println(invoker.getName());
        t.printStackTrace(pw);
        pw.println(".. continuing..");
        pw.println("---------------------------");
        pw.flush();
        
        System.out.println(sw.toString());
    }
}
