/*
 * Holds the labels, banner and bracket and tab strings that the text log services join into each
 * logged event record.
 */
package mellano.uamsimpl.server.log.file.text;

public class TextLogHelper {

    /**
     * Every first-column label is fifteen characters wide, so values line up; the second-column
     * labels follow a value padded to 25 characters.
     */
    public final static String COL1_TIMESTAMP = "   Timestamp : ";
    public final static String COL1_EVENT_ID = "   Event Id  : ";
    public final static String COL1_SEVERITY = "   Severity  : ";
    public final static String COL1_PROCESS = "   Process   : ";
    public final static String COL1_SYSTEM = "   System    : ";
    public final static String COL1_HOST = "   Host      : ";
    public final static String COL1_PRINCIPAL = "   Principal : ";
    public final static String COL1_SESSION_ID = "   Session Id: ";
    public final static String COL2_DATE = " Date        : ";
    public final static String COL2_EVENT_BUNDLE = " Event Bundle: ";
    public final static String COL2_FASILITY = " Facility    : ";
    public final static String START_EVENT = "\n======================= U a m s  L o g  E v e n t ======================= \n\n";
    public final static String ATTRIBUTE_RIGHT_BRACKET = "[";
    public final static String ATTRIBUTE_LEFT_BRACKET = "]";
    public final static String REPLACE_RIGHT_BRACKET = "\\["; // Special char so it needs a backslash before it. 
    public final static String ATTRIBUTE_TAB = "\t";
    /**
     * Also inserted after each newline inside a value, so its continuation lines stay indented
     * under the attribute name.
     */
    public final static String ATTRIBUTE_VALUE_TAB = "\t\t";
}
