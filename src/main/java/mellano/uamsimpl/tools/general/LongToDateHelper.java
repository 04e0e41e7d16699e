/*
 * Reads a millisecond count since the epoch from standard input and prints it as a date in the
 * default time zone.
 */
package mellano.uamsimpl.tools.general;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Long to date helper
 */
public class LongToDateHelper {

  public static void main(String[] args) throws Exception {
    System.out.println("Enter date in long format : ");

    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    String date = reader.readLine();
    // Non-numeric input throws NumberFormatException out of main.
    long longDate = Long.parseLong(date);
    Date d = new Date(longDate);
    System.out.println("The date is: "+d.toString());
  }
}
