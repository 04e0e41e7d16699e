package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsIllegalArgumentException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Checks a time against a list of periods separated by ';', caching each parsed period under its
 * exact text.
 */
public class TimePeriodsChecker {

    /**
     * a hashtable of already parsed time periods for fast access and parsing prevention
     */
    protected Hashtable times = new Hashtable();


    /**
     * Check if a time is allowed to access this component.
     *
     * @param entry the fromdefinition of the allowed Timefilter terms concatinated with ";"
     * e.g.: <(2,4-5)2:00-3:00>;<(3)2:00-3:00>...
     * @param day (1-7)
     * @param hour int
     * @param minute int
     * @throws UamsTimeRestrictionFormatException if parsing failed (in case of the term was not previously entered)
     * @throws UamsIllegalArgumentException if time value is out of range, or fromHour=tillHour and fromMinute>=tillMinute
     * @return boolean
     */
    public boolean isAllowed(String entry, int day, int hour, int minute)
            throws UamsTimeRestrictionFormatException, UamsIllegalArgumentException {

        boolean rc = false;
        // StringTokenizer skips empty tokens, so an empty entry or ";;" yields no periods and the
        // result is false.
        StringTokenizer st = new StringTokenizer(entry, TimePeriod.STRING_ENCODED_DELIMITER);
        String timeDesc = null;
        while(st.hasMoreTokens()) {
            timeDesc = st.nextToken();


            // The cache key is the exact token text, so "(1)8:00-9:00" and "(1)08:00-09:00" are
            // cached separately. Entries are never removed.
            TimePeriod Tf = (TimePeriod)times.get(timeDesc);
            if(Tf != null) {
                // The loop stops at the first matching period, so tokens after it are not parsed
                // or validated in this call.
                if(Tf.apply(day,hour,minute)) {
                    rc = true;
                    break;
                }
            } else {  //new entry
                // If parsing throws, nothing is cached for this token, so the same entry throws
                // again on every call.
                Tf = new TimePeriod(timeDesc);
                times.put(timeDesc, Tf);
                if(Tf.apply(day, hour, minute)) {
                    rc = true;
                    break;
                }
            }
        }//while(stringToParse
        return rc;
    }//isAllowed

    /**
     * Get all the parsed time periods (for monitoring)
     */
    @Override
    public String toString() {
        // Returns null when nothing has been parsed yet. Hashtable enumeration order is not
        // defined, so the line order may vary.
        String rc = null;
        Enumeration en = times.elements();
        while(en.hasMoreElements()) {
          rc = (rc == null ? "" : rc) + en.nextElement();
          rc += '\n';
        }
        return rc;
    }

    /**
     * Execution example for this class
     */
    public static void main(String[] ar)throws Exception {
        System.out.println("Hello, world!");

         String[] times = {
                         "(2,4-5)2:00-3:00;"
                         +"(*)21:00-23:59;"
                         +"(4)0:00-7:00",

                         "(*)17:00-18:00;"
                         +"(*)21:00-23:59;"
                         +"(4)0:00-7:00",

                         "(*)21:00-23:59;"
                         +"(2,4-5)2:00-3:00;"
                         +"(4)0:00-7:00",

                         "(2-6)12:20-15:15;"
                         +"(2,4-5)2:00-3:00;"
                         +"(*)21:00-23:59"
        };

       BufferedReader br = null;

      //read sequence of the terms to check from standard input until "end"
       br = new BufferedReader(new InputStreamReader(System.in));
       TimePeriodsChecker uf = new TimePeriodsChecker();
       String terms = null;
       while ((terms = br.readLine()) != null && !terms.equals("end")) {
        try {
            // Every input line is checked against day 5 at 21:15.
            System.out.println("res:: " + uf.isAllowed(terms, 5, 21,15));
        }
        catch(Exception e) {
            System.out.println("failed: " + e);
        }
       }
       System.out.println("----- Allowed Vector: -------");
       System.out.println(uf.toString());


  } // main
}// eof TimePeriodsChecker
