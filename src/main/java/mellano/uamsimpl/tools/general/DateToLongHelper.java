/*
 * Reads a dd/MM/yyyy date from standard input and prints it as milliseconds since the epoch, taken
 * at midnight in the default time zone.
 */
package mellano.uamsimpl.tools.general;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date to long helper
 */
public class DateToLongHelper {

  public static void main(String[] args) throws Exception {
    System.out.println("Enter date in format dd/MM/yyyy :");

    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    String date = reader.readLine();
    // Lenient by default, so an out-of-range day such as 31/02 rolls over into the next month
    // instead of failing.
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    Date d = formatter.parse(date);
    System.out.println("Long representation is: " + d.getTime());
  }
}
