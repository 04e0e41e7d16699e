/*
 * Converts property text into booleans, ints, longs, floats and arrays of them, turning each parse
 * failure into a UamsIllegalArgumentException that names the bad text. The array parsers split on
 * the delimiter characters, trim each token and then run it through the matching single-value
 * parser, so one bad token fails the whole array.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsIllegalArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Some static functions and utilities that used in parsing different types
 * of properties.
 */
public class StringParseHelper {

	/**
	 * Matching is case-insensitive, so the final entry repeats "true" and adds no new word; for
	 * example " YES " parses to true.
	 */
	public static final String[] trueStringValues = {"true", "yes", "y", "1", 
												     Boolean.TRUE.toString()};
	public static final String[] falseStringValues = {"false", "no", "n", "0", 
		 											  Boolean.FALSE.toString()};

    /**
     * The true table is searched before the false table, and text in neither, such as "2" or "",
     * raises the exception; a null val fails on trim with a NullPointerException.
     */
    public static boolean parseBoolean(String val) throws UamsIllegalArgumentException {
        for (int i = 0; i < trueStringValues.length; i++) {
            if (trueStringValues[i].equalsIgnoreCase(val.trim())) {
                return true;
            }
        }
        for (int i = 0; i < falseStringValues.length; i++) {
            if (falseStringValues[i].equalsIgnoreCase(val.trim())) {
                return false;
            }
        }
        // no match
        throw new UamsIllegalArgumentException(val+" cannot be parsed to boolean value");
    }
    

    public static int parseInt(String val) throws UamsIllegalArgumentException {
        int retVal = 0;
        try {
            // Unlike parseBoolean, no trimming is done here, so " 5" is rejected; a null val also
            // lands in the catch because Integer.parseInt throws NumberFormatException for null.
            retVal = Integer.parseInt(val);
        }
        catch (NumberFormatException e) {
            throw new UamsIllegalArgumentException(val+" cannot be parsed to int value");
        }
        return retVal;    
    }
    
    public static long parseLong(String val) throws UamsIllegalArgumentException {
        long retVal = 0;
        try {
            retVal = Long.parseLong(val);
        }
        catch (NumberFormatException e) {
            throw new UamsIllegalArgumentException(val+" cannot be parsed to long value");
        }
        return retVal;    
    }
    
    public static float parseFloat(String val) throws UamsIllegalArgumentException {
        float retVal = 0;
        try {
            // Float.parseFloat trims surrounding whitespace itself, so " 1.5" is accepted here
            // while parseInt would reject " 1".
            retVal = Float.parseFloat(val);
        }
        catch (NumberFormatException e) {
            throw new UamsIllegalArgumentException(val+" cannot be parsed to float value");
        }
        return retVal;    
    }
    
    
    
    /**
     * Parse List of properties.
     */
    public static String[] parseStringArray(String strVal, String delim) {
	    // delim is a set of single characters, not a sequence; runs of delimiters yield no empty
	    // tokens, so "a,,b" with "," gives {"a","b"}, and an empty or all-delimiter string gives
	    // an empty array.
	    StringTokenizer st = new StringTokenizer(strVal, delim);
   	    ArrayList lst = new ArrayList();

	    while (st.hasMoreTokens()) {
	    	String tok = st.nextToken().trim();
	    	lst.add(tok);
        }
        // The list is copied into an array sized exactly to the token count.
        String[] strArr = new String[lst.size()];
        Iterator i = lst.iterator();
        int idx = 0;
        while (i.hasNext()) {
        	strArr[idx++] = (String)i.next();
        }
	    return strArr;
    }
    
    
    /**
     * Parse List of int values,
     */
    public static int[] parseIntArray(String strVal, String delim) throws UamsIllegalArgumentException {
	    StringTokenizer st = new StringTokenizer(strVal, delim);
   	    ArrayList lst = new ArrayList();

	    while (st.hasMoreTokens()) {
	    	String tok = st.nextToken().trim();
	    	lst.add(tok);
        }
        int[] intArr = new int[lst.size()];
        Iterator i = lst.iterator();
        int idx = 0;
        while (i.hasNext()) {
        	// Tokens were already trimmed, so "1, 2" with "," gives {1, 2}; the first token that
        	// fails to parse throws, and no partial array is returned.
        	intArr[idx++] = parseInt((String)i.next());
        }
	    return intArr;
    }


    /**
     * Parse List of float values,
     */
    public static float[] parseFloatArray(String strVal, String delim) throws UamsIllegalArgumentException {
	    StringTokenizer st = new StringTokenizer(strVal, delim);
   	    ArrayList lst = new ArrayList();

	    while (st.hasMoreTokens()) {
	    	String tok = st.nextToken().trim();
	    	lst.add(tok);
        }
        float[] fltArr = new float[lst.size()];
        Iterator i = lst.iterator();
        int idx = 0;
        while (i.hasNext()) {
        	fltArr[idx++] = parseFloat((String)i.next());
        }
	    return fltArr;
    }
    

    public static boolean[] parseBooleanArray(String strVal, String delim) throws UamsIllegalArgumentException {
	    StringTokenizer st = new StringTokenizer(strVal, delim);
   	    ArrayList lst = new ArrayList();

	    while (st.hasMoreTokens()) {
	    	String tok = st.nextToken().trim();
	    	lst.add(tok);
        }
        boolean[] booArr = new boolean[lst.size()];
        Iterator i = lst.iterator();
        int idx = 0;
        while (i.hasNext()) {
        	// Each token goes through parseBoolean, so any word from either table is accepted, in
        	// any letter case.
        	booArr[idx++] = parseBoolean((String)i.next());
        }
	    return booArr;
    }
    
    /**
     * More safe trim. It returns the original value
     * if this is null.
     */
    public static String safeTrim(String val) {
        // Null is passed through unchanged rather than causing a NullPointerException.
        return (null == val ? val : val.trim());
    }
    
}
