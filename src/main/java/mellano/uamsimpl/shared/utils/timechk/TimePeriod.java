package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * One access window: a set of days of the week kept as a bit mask, plus an inclusive start and end
 * time within the day.
 */
public class TimePeriod implements UamsSerializable, Serializable {

static final long serialVersionUID = 8436300035104193250L;

    public static final String STRING_ENCODED_DELIMITER = ";";

    /**
     * mask sets based bitwise operation
     * days represented by lower 7 bits
     * day 1 - day 7 = lsb-msb
     */
    protected static byte[] dayMasks = { 0x00000001,
                                                1 << 1,
                                                1 << 2,
                                                1 << 3,
                                                1 << 4,
                                                1 << 5,
                                                1 << 6 };

    /**
     * Bit (d-1) set means day d (1-7) is included, so days 1, 2, 3 and 5 give 0x17 (23).
     */
    protected byte dayOfWeek  ; // 7 last bits for 7 days of week

    protected int fromHour ;
    protected int fromMinute ;
    protected int tillHour ;
    protected int tillMinute ;

  public TimePeriod() {
    dayOfWeek = 0;
    fromHour = 0;
    fromMinute = 0;
    tillHour = 0;
    tillMinute = 0;
  }

  /**
   *
   * @param dayOfWeek int
   * @param fHour int
   * @param fMinute int
   * @param tHour int
   * @param tMinute int
   * @throws UamsIllegalArgumentException if hours or minutes are out of range
   * or tillHour<fromHour or fromHour==tillHour and fromMinute>=tillMinute
   */
  public TimePeriod(int dayOfWeek, int fHour, int fMinute, int tHour, int tMinute) throws UamsIllegalArgumentException {
    // Single-day form of the array constructor, with the same checks.
    this(new int[] { dayOfWeek }, fHour, fMinute, tHour, tMinute);
  }

  /**
   * constructor
   *
   * @param days int[]
   * @param fHour int
   * @param fMinute int
   * @param tHour int
   * @param tMinute int
   * @throws UamsIllegalArgumentException if hours or minutes are out of range
   * or tillHour<fromHour or fromHour==tillHour and fromMinute>=tillMinute
   */
  public TimePeriod(int[] days, int fHour, int fMinute, int tHour, int tMinute ) throws UamsIllegalArgumentException {
    // The start fields are stored first because the checks below compare against fromHour and
    // fromMinute.
    setDaysOfWeek(days);
    setFromHour(fHour);
    setFromMinute(fMinute);
    if (tHour < fromHour) {
        throw new UamsIllegalArgumentException("tillHour is less than fromHour value: " + fromHour + " :: " + tHour);
    }
    // tillHour must be stored before the equal-hour check and before setTillMinute, which reads
    // tillHour to enforce the 24:00 rule.
    setTillHour(tHour);
    if (tillHour == fromHour && fromMinute >= tMinute) {
        throw new UamsIllegalArgumentException("invalid period definition: " + fromHour + ":" + fromMinute + "-"
                + tillHour + ":" + tMinute);
    }
    setTillMinute(tMinute);
  }

  /**
   * Parse the time/day format by the <(day)>H:M-H:M syntax.
   * parsed data will be initialized accordingly
   *
   * @param spec String
   * @throws UamsTimeRestrictionFormatException if parsing failed
   * @throws UamsIllegalArgumentException in case: tillHour<fromHour or tillHour==fromHour and fromMinute>=tillMinute
   */

  public TimePeriod(String spec) throws UamsTimeRestrictionFormatException, UamsIllegalArgumentException {

      int startTime = spec.indexOf("(");
      int endTime = spec.indexOf(")");

      if(startTime==-1 || endTime==-1) {
          throw new UamsTimeRestrictionFormatException("day format of " + spec + " is incorrect. usage: <(day)>H:M-H:M");
      }

      // Only the text between the parentheses is the day list, e.g. "1-3,5".
      byte days = parseDay(spec.substring(spec.indexOf("(")+1, spec.indexOf(")")));

      // The rest after ')' is the time range, e.g. "08:00-20:20".
      int[] times = parseTime(spec.substring(endTime+1, spec.length()));

      // Assigned directly because parseDay already returns a mask, while setDaysOfWeek takes day
      // numbers.
      dayOfWeek = days;
      // parseHour allows 24 and parseMin allows 60, but the setters narrow this. A start hour of
      // 24 or any minute of 60 fails here with UamsIllegalArgumentException, not a format
      // exception.
      setFromHour(times[0]);
      setFromMinute(times[1]);
      if (times[2] < fromHour) {
          throw new UamsIllegalArgumentException("tillHour is less than fromHour value: " + fromHour + " :: "
                  + times[2]);
      }
      setTillHour(times[2]);
      if (tillHour == fromHour && fromMinute >= times[3]) {
          throw new UamsIllegalArgumentException("invalid period definition: " + fromHour + ":" + fromMinute + "-"
                  + tillHour + ":" + times[3]);
      }
      setTillMinute(times[3]);
   }//TimePeriod( * )
    /**
     * returns the designated days of the week (1-7)
     */
    public int[] getDaysOfWeek() {
        // Returns day numbers in ascending order, trimmed to the set bits: mask 23 gives
        // {1,2,3,5}, and mask 0 gives an empty array.
        int[] rc = new int[7];
        int counter = 0 ;
        for(byte i=0;i<8;i++) {
            if((dayOfWeek & (1 << i)) != 0) {
                rc[counter++] = i+1;
            }
        }
        int[] t = new int[counter];
        System.arraycopy(rc,0,t,0,counter);
        return t;
    }//getDaysOfWeek()


    /**
     * Set the designated day of the week (1-7)
     * @param day int
     * @throws UamsIllegalArgumentException if day is out of range (1-7)
     */
    public void setDayOfWeek(int day) throws UamsIllegalArgumentException {
        if((day < 1) || (day > 7)) {
            throw new UamsIllegalArgumentException("invalid day: " + day);
        }
        // Replaces the whole mask, so only this one day remains.
        this.dayOfWeek = dayMasks[day-1];
    }//setDayOfWeek()

    /**
     * set the days of week seen by this time period (1-7)
     * @param days int[]
     * @throws UamsIllegalArgumentException if days are not in range 1-7
     */
    public void setDaysOfWeek(int[] days) throws UamsIllegalArgumentException {
      if(days==null) {
          throw new UamsIllegalArgumentException("none days defined");
      }
      int n = days.length;
      if(n == 0) {
          throw new UamsIllegalArgumentException("none days defined");
      }
      for(int i=0;i<n;i++) {
          int day = days[i];
          if((day < 1) || (day > 7)) {
              throw new UamsIllegalArgumentException("invalid day: " + day);
          }
          // ORs into the current mask, so days already set stay set. If a later entry is invalid,
          // the days before it have already been added.
          this.dayOfWeek |= dayMasks[day-1];
      }
    }//setDaysOfWeek

    /**
     * returns the period's beginning hour
     */
    public int getFromHour() {
        return fromHour;
    }//getFromHour()

    /**
     * Set the beginning hour of the period (0-23)
     * @param fromHour int
     * @throws UamsIllegalArgumentException if hour is out of range 0-23
     */
    public void setFromHour(int fromHour) throws UamsIllegalArgumentException {
        if((fromHour < 0) || (fromHour > 23)){
            throw new UamsIllegalArgumentException("invalid fromHour value: " + fromHour);
        }
        this.fromHour = fromHour;
    }//setFromHour()

    /**
     * Returns the Period's beginning minute
     */
    public int getFromMinute() {
        return fromMinute;
    }//getFromMinute()

    /**
     * Set the beginning minute of the period (0-59)
     * @param fromMinute int
     */
    public void setFromMinute(int fromMinute) throws UamsIllegalArgumentException {
        if((fromMinute < 0) || (fromMinute > 59)){
            throw new UamsIllegalArgumentException("invalid fromMinute value: " + fromMinute);
        }
        this.fromMinute = fromMinute;
    }//setFromMinute()

    /**
     * returns the Period's end hour
     */
    public int getTillHour() {
        return tillHour;
    }//getTillHour()

    /**
     * Set the end hour of the period (0-25)
     * @param tillHour int
     * @throws UamsIllegalArgumentException if hour is out of range 0-25
     */
    public void setTillHour(int tillHour) throws UamsIllegalArgumentException {
        // The setter accepts up to 25, while parsed text can give at most 24.
        if((tillHour < 0) || (tillHour > 25)){
            throw new UamsIllegalArgumentException("invalid tillHour value: " + tillHour);
        }
        this.tillHour = tillHour;
    }//setTillHour()

    /**
     * returns the Period's end minute
     */
    public int getTillMinute() {
        return tillMinute;
    }//getTillMinute()

    /**
     * Set the end minute of the period (0-59)
     * @param tillMinute int
     * @throws UamsIllegalArgumentException if minute is out of range
     * or tillHour==24 and tillMinute!=0
     */
    public void setTillMinute(int tillMinute) throws UamsIllegalArgumentException {
        if((tillMinute < 0) || (tillMinute > 59)){
            throw new UamsIllegalArgumentException("invalid tillMinute value: " + tillMinute);
        }
        // 24 is only allowed as 24:00, the end of the day.
        if ( tillHour==24 && tillMinute!=0 ) {
            throw new UamsIllegalArgumentException("invalid till time value: " + tillHour + ":" + tillMinute);
        }
        this.tillMinute = tillMinute;
    }//setTillMinute()

    /**
     * Parse day section in parsing process of the String<(d1-d2)>H:M-H:M
     * and return the matching day bits

     * @param days String
     * @throws UamsTimeRestrictionFormatException
     * @return byte
     */
    protected byte parseDay(String days)throws UamsTimeRestrictionFormatException {
        int dd = -1;
        int pos = 0;
        byte rc = 0;
        // The trailing '.' is a sentinel. Reading the character after the last day yields '.'
        // instead of running past the end. The loop ends once the sentinel has been consumed.
        String str = days + '.';
        char ch = str.charAt(pos++);
        while(pos < str.length()) {
            //if there is a '*' exit with all days turned on
            if (ch == '*') {
                // 127 sets all seven day bits. Anything after '*' is ignored.
                return (byte)127;
            }
            // Letters have numeric values from 10 upward, so they are rejected by the range check
            // below rather than the -1 check.
            dd = Character.getNumericValue(ch);
            if(dd == -1) {
                throw new UamsTimeRestrictionFormatException(dd + " is not a numeric value");
            }
            if ((dd > 7) || (dd < 1)) {
                throw new UamsTimeRestrictionFormatException(dd + " is not a legal day");
            }
            // For "1-3,5": day 1 sets bit 0, the range adds bits 1 and 2, and day 5 adds bit 4,
            // giving 23.
            rc |= (byte)(1 << (dd - 1));

            ch = str.charAt(pos++);

            if(ch == '-') { // check for a day range
                ch = str.charAt(pos++);
                int lastDay = Character.getNumericValue(ch);
                if(lastDay == -1) {
                    throw new UamsTimeRestrictionFormatException(lastDay + " is not a numeric value");
                }
                //fill the inbetween days with 1s
                if ((lastDay <= 7) && (lastDay >= 1)) {
                    // The range is inclusive of both ends. If lastDay is not greater than dd, only
                    // dd itself is set.
                    for(int j=dd+1;j<=lastDay;j++) {
                        rc |= (byte)(1 << (j-1));
                    }
                    ch = str.charAt(pos++);
                }
            }
            // After a comma the next character is expected to be the first digit of the next day
            // or range.
            if(ch == ',') { // check for a day list
                ch = str.charAt(pos++);
            }
       }//while(pos)
       return rc;
    }//parseDay()

    /**
     * Parse time section in parsing process of the String<(d1-d2)>H:M-H:M
     * and return the parsed time fields
     *
     * @param timeRange String
     * @throws UamsTimeRestrictionFormatException if parsing failed
     * @return int[]
     */
    protected int[] parseTime(String timeRange)
      throws UamsTimeRestrictionFormatException {

      int[] rc = new int[4];
      // The sentinel '.' marks the end of the last minute field. For "08:00-20:20" the result is
      // {8, 0, 20, 20}.
      String str = timeRange + '.';
      int tagPos = str.indexOf(":");
      if(tagPos == -1) {
        throw new UamsTimeRestrictionFormatException("Bad hour format. usage:<H:M-H:M>");
      }
      rc[0] = parseHour(str.substring(0,tagPos));

      int tagPos2 = str.indexOf("-");
      if(tagPos2 == -1) {
        throw new UamsTimeRestrictionFormatException("Bad hour format. usage:<H:M-H:M>");
      }
      rc[1] = parseMin(str.substring(tagPos+1,tagPos2));
      // The second ':' is searched for only after the '-', so the first colon is not found again.
      // If it is absent, tagPos is -1 and substring throws StringIndexOutOfBoundsException.
      tagPos = str.indexOf(":", tagPos2+1);
      rc[2] = parseHour(str.substring(tagPos2+1, tagPos));
      tagPos2 = str.indexOf(".", tagPos);
      rc[3] = parseMin(str.substring(tagPos+1, tagPos2));
      return rc;
    }//parseTime()

    /**
     * Parse hour section in parsing process of the String<H1:X-H2:Y>
     * and return the hour when process is ok.
     * @param hour String
     * @throws UamsTimeRestrictionFormatException if parsing failed
     * @return int
     */
    protected int parseHour(String hour)
      throws UamsTimeRestrictionFormatException {
      // Non-numeric text is reported as UamsTimeRestrictionFormatException.
      int rc;
      try {
        rc = new Integer(hour).intValue();
      } catch (NumberFormatException e) {
        throw new UamsTimeRestrictionFormatException("The hour " + hour + " is incorrect");
      }
      if((rc < 0) || (rc > 24)) {
        throw new UamsTimeRestrictionFormatException("The hour " + hour + " is incorrect");
      }
      return rc;
    }//parseHour()

    /**
     * Parse Min section in parsing process of the String<H1:X-H2:Y>
     * and return the minute when process is ok.
     * @param min String
     * @throws UamsTimeRestrictionFormatException if parsing failed
     * @return int
     */
    protected int parseMin(String min)
      throws UamsTimeRestrictionFormatException {

      int rc;
      try {
        rc = new Integer(min).intValue();
      } catch (NumberFormatException e) {
        throw new UamsTimeRestrictionFormatException("The minute " + min + " is incorrect");
      }
      if((rc < 0) || (rc > 60)) {
        throw new UamsTimeRestrictionFormatException("The minute " + min + " is incorrect");
      }
      return rc;
    }//parseMin

    /**
     * Check if the the specified time found inside this time term
     * true return value means access is granted.
     *
     * @return boolean - rc<br>
     */
    protected boolean apply(int dayOfWeek, int hour, int minute){
        int day = 0;
        // A day outside 1-7 leaves the mask at 0, so the check below always returns false.
        if((dayOfWeek > 0 ) && (dayOfWeek < 8)) {
            day = 1 << (dayOfWeek-1);
        }

        //check bit for the correct day.
        if((day & this.dayOfWeek) == 0) {
          return false;
        }
        // Both ends are inclusive: for 08:00-20:20, 08:00 and 20:20 match, while 07:59 and 20:21
        // do not.
        if(compare(hour, minute, fromHour, fromMinute) < 0){
            return false;
        }

        if(compare(hour, minute, tillHour, tillMinute) > 0){
            return false;
        }
        return true;
    }//apply()

    /**
     * This method provide comparison for time values in hour:min values
     *
     * return 0 if equal between them, 1 if the first(h1:m1) hour greater,
     * -1 if the first less.
     */
     static final int compare(int h1, int m1, int h2, int m2){
         // Orders by hour first and then by minute. Returns -1, 0 or 1.
         if(h1 > h2) { return 1; }
         if(h1 < h2) { return -1; }
         // same hours
         if(m1 > m2) { return 1; }
         if(m1 < m2) { return -1; }

         return 0;
     }//compare()


    @Override
    public String toString() {
        return encodeToString();
    }

    /**
     * return a string representing the properties of this object
     *
     * @return String
     */
    public String encodeToString() {
        // Days are listed one by one and minutes are not zero-padded, e.g. "(1,2,3,5)8:0-20:20".
        // The string constructor parses this form back into an equal period.
        StringBuffer result = new StringBuffer("(");
        int[] days = this.getDaysOfWeek();
        int n = days == null ? 0 : days.length;
        boolean first = true;
        for(int i=0;i<n;i++){
            if(first){
                first = false;
            }
            else {
                result.append(',');
            }
            result.append(days[i]);
        }

        result.append( ")" ).append(this.fromHour).append(':').append(fromMinute).
            append( '-' ).append( this.tillHour ).append(':').append(this.tillMinute);
        return result.toString();
    }

    public static void main(String[] args) throws Exception {
        String timePer = "(1-3,5)08:00-20:20";
        TimePeriod tp = new TimePeriod(timePer);
        System.out.println("TP: " + tp);

        tp = new TimePeriod(new int[] { 1,2,3,5 }, 8,0, 20,20);
        System.out.println("TP2: " + tp);

        timePer = "(*)08:00-20:20";
        tp = new TimePeriod(timePer);
        System.out.println("TP3: " + tp);
        System.exit(0);
    }

}//eof TimePeriod
