/*
 * Decodes a numeric flag value by testing it against public static final constants of UamsLog or
 * UamsUserInfo, found by reflection. Each constant's name is printed with whether any of its bits
 * are set. The first argument picks the class and the second is the value.
 */
package mellano.uamsimpl.tools.general;

import mellano.uams.UamsUserInfo;
import mellano.uams.log.UamsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This tool is used to check user status flags, log filter flags.
 */
public class UamsFlagsCheck {
  public static final String KEY_USER_STATUS = "user";
  public static final String KEY_LOG_FILTER = "log";

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.out.println("Usage: java " + UamsFlagsCheck.class.getName() + " <" + KEY_LOG_FILTER + "/" + KEY_USER_STATUS +"> <flags>");
      System.exit(1);
    }

    // A first argument other than user or log passes the length check but prints nothing.
    if (args[0].equals(KEY_USER_STATUS)) {
      checkUserStatus(args[1]);
    } else if (args[0].equals(KEY_LOG_FILTER)) {
      checkLogFiler(args[1]);
    }
  }

  private static void checkLogFiler(String flags) throws Exception {
    System.out.println("Checking log filter flags: " + flags);
    int logFilter = Integer.parseInt(flags);
    Field[] fields = UamsLog.class.getFields();
    for (int i=0; i < fields.length; i++) {
      int modifiers = fields[i].getModifiers();

      if (fields[i].getName().startsWith("S_") && Modifier.isPublic(modifiers) &&
        Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {

        // Only constants whose names start with S_ count, and they are read as int; with flags 5
        // and a constant of 4, 5 & 4 = 4, so it prints true.
        System.out.println(fields[i].getName() +" : " + ((logFilter & fields[i].getInt(null)) != 0));
      }
    }
    System.out.println("Done");
  }

  private static void checkUserStatus(String flags) throws Exception {
    System.out.println("Checking user status flags: " + flags);
    long userStatus = Long.parseLong(flags);
    Field[] fields = UamsUserInfo.class.getFields();
    for (int i=0; i < fields.length; i++) {
      int modifiers = fields[i].getModifiers();

      // Every public static final long field of UamsUserInfo is read as a long bit.
      if (fields[i].getType() == long.class && Modifier.isPublic(modifiers) &&
        Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {

        // A constant covering several bits prints true when any one of them is set; for status 2
        // and a constant of 6, 2 & 6 = 2, giving true.
        System.out.println(fields[i].getName() +" : " + ((userStatus & fields[i].getLong(null)) != 0L));
      }
    }
    System.out.println("Done");
  }
}
