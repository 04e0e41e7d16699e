package mellano.uams;

import java.security.SecureRandom;

/**
 * Utilities to generate user names and passwords
 */
public class UamsUtils {
  /* characters allowed in generated passwords */
  protected static final String LEGAL_CHARS =
    "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  /**
   * 62 characters: digits, uppercase and lowercase letters.
   */
  private static final int LEGAL_CHARS_LEN = LEGAL_CHARS.length();

  /* possible delimiters for generated user names */
  protected static final String[] DELIMITERS = { "", "_", "-", "#" }; // maximum 4

  /* this is here because of generateUserName, don't change must be 2 */
  private static final int DELIMITER_BITS =
    (int) (Math.log(DELIMITERS.length) / Math.log(2));

  /* limit of identical generated user names */
  protected static final int MAX_IDENTICAL_NAMES = 100;




  /**generates random password with given password length
   @param p_passwordLength password length
   @return generated password
  */
  public static String generatePassword(int p_passwordLength) {

    // Each character is drawn uniformly from LEGAL_CHARS. A length of 0 or less yields "".
    SecureRandom random = new SecureRandom();

    String rc = new String();

    //Append char by char to string the new char and generate the next.
    for (int i = 0; i < p_passwordLength; i++) {
                //generate a random index within the LEGAL_CHARS limits
      rc +=
        String.valueOf(
          LEGAL_CHARS.charAt(random.nextInt(LEGAL_CHARS_LEN)));
    }
    return rc;
  }

  /*
   * will return null if argument names length is not at least 2
   * or one of the first two names is empty
   */
  public static String generateUserName(String [] p_names, int p_maxIterationPerUser, int p_maxUserNameLength) {
  	String str = new String();
  	
  	// Fewer than two names, or an empty first or second name, yields null. A null array throws.
  	if (p_names.length < 2 || "".equals(p_names[0]) || "".equals(p_names[1]))
  		return null;

    // The working copy is needed because names[...] is reassigned below. The caller's array stays
    // untouched.
    String [] names = new String[p_names.length];
    System.arraycopy(p_names, 0, names, 0, p_names.length);

    // number of bits used for selecting a name
    int nameBits = 1;

    // With 2 delimiter bits and 2 name bits, numberBase is 1 << 4 = 16.
    int numberBase = 1 << (DELIMITER_BITS + (2 * nameBits));

    int number = p_maxIterationPerUser + numberBase;

    // For a non-negative iteration, tempNumber equals the iteration modulo 16. Its low 2 bits pick
    // the delimiter and the higher bits pick the names.
    int tempNumber = number % numberBase;

    int delimIdx;
    int smallerNameIdx;

    int biggerNameIdx;
    String bigger;
    String smaller;

    delimIdx = ((tempNumber & mask(DELIMITER_BITS, 0)) >> 0);

    // Bit 2 of tempNumber selects the name that is shortened: a set bit gives index 0, a clear bit
    // gives index 1.
    smallerNameIdx =
      1
        - ((tempNumber & mask(nameBits, nameBits + DELIMITER_BITS))
          >> DELIMITER_BITS);

    // This reads bit 3 for any number of names.
    biggerNameIdx =
      (tempNumber
        & mask(nameBits, nameBits * 2 + DELIMITER_BITS))
        >> (DELIMITER_BITS + nameBits);

    bigger = new String(names[biggerNameIdx]);

    smaller = new String(names[smallerNameIdx]);

    // each full cycle of numberBase takes one more character into the user name
    int charsToTake = (number / numberBase);

    //the number of characters to be taken is too high, and there is no
    //characters difference between the one not taken and the second (bigger)
    //so make a minor adjustment in the name.

    if ((charsToTake == smaller.length())
      && (charsToTake == Math.max(charsToTake, names[1 - smallerNameIdx].length()))) { /*range*/

      // When the shortened name is used up and the other name is no longer, "1" is appended so the
      // result still changes.
      smaller += "" + 1;

      charsToTake += 1;

    }
    int allowedSize = names[1 - smallerNameIdx].length()+ DELIMITERS[delimIdx].length() + charsToTake;
    if (allowedSize > p_maxUserNameLength) {
    	// number of digits of the appended number
    	int extraDigits = number<numberBase + 10? 1:((int)(Math.log(number-numberBase) / Math.log(10))+1);
    	// Over the length limit, the iteration number is appended and its digits are budgeted.
    	// allowedSize becomes the number of characters of the shortened name that still fit.
    	allowedSize = p_maxUserNameLength - (allowedSize+extraDigits)+charsToTake;
    	if ((smallerNameIdx == biggerNameIdx) && (allowedSize<=0)) {
    		names[1 - smallerNameIdx] = String.valueOf(number-numberBase);
    		allowedSize = p_maxUserNameLength-extraDigits-(DELIMITERS[delimIdx].length());
    		if (smaller.length()>allowedSize) {
    			if (allowedSize<0) {
    				if (names[1 - smallerNameIdx].length()+allowedSize<0) return null;
    				return names[1 - smallerNameIdx];
    			} else smaller = smaller.substring(0,allowedSize);    				
    		}
    			
    	} else if (allowedSize<0) {
    		if (names[1 - smallerNameIdx].length()+allowedSize<0) return null;    		
    		names[1 - smallerNameIdx] = names[1 - smallerNameIdx].substring(0, allowedSize+names[1 - smallerNameIdx].length()); 
    		smaller = String.valueOf(number-numberBase);
    	}
    	else smaller = concat(smaller, allowedSize) + String.valueOf(number - numberBase);
    }
    else smaller = concat(smaller, charsToTake);


    // When both indexes point at the same name, the shortened part goes first so it stays apart
    // from the full name.
    if (biggerNameIdx == smallerNameIdx) {
      //two identical prefixes, need to separate them somehow...

      str = smaller + DELIMITERS[delimIdx]
        + names[1 - smallerNameIdx];

    } else {

      str = names[1 - smallerNameIdx] + DELIMITERS[delimIdx] + smaller;

    }

    smaller = null;
    bigger = null;

    return str;
  }

  /**
   *
   * concatenates p_str with itself p_size times, and returns the first p_size characters
   *
   * for example, concat("ab", 3) will return "aba".
   */
  static String concat(String p_str, int p_size) {
  	// Works recursively. For example, concat("ab", 5) gives "ababa". A null or empty string gives
  	// "", and a negative size throws from substring.
  	String result = null;
  	if (p_str == null || p_str.length() == 0)
  		return "";

	if (p_size > p_str.length()) {
		result = p_str + concat(p_str, p_size-p_str.length());
	}
	else result = p_str.substring(0, p_size);
	
	return result;
  }


  /**
   * initiates bit mask for use in generating user names
   *
   */
  private static int mask(int numBits, int off) {
    // The mask is numBits ones shifted to position off-1, so off values 0 and 1 both mean no
    // shift. For example, mask(2,0) is 0b11 and mask(1,3) is 0b100.
    return ((1 << numBits) - 1) << (off == 0 ? 0 : (off - 1));
  }



}
