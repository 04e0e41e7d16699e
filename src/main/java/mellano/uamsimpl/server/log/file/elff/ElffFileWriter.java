package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.log.LogFormatter;
import mellano.uamsimpl.server.log.LogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Writes each record as one tab-separated line to rolling files named dir + separator + prefix +
 * index + '.' + extension. When a record would push the file past m_maxSize, the file is padded
 * and the next index is opened.
 */
public class ElffFileWriter implements LogWriter {
    
  
  public static final char VERSION_DELIMITER = '.'; // Version field delimiter.
  public static final char DATE_DELIMITER = '-';    // Date field delimiter.
  public static final char TIME_DELIMITER = ':';    // Time field delimiter.
  public static final char FIELD_DELIMITER = '\011';    // Field delimiter.
  
  public static final char RECORD_DELIMITER = '\n'; // Record delimiter.
  
  public static final int MAX_OPEN_TRY = 10000;
  
  public static final int LINE_SEPARATOR_SIZE = System.getProperty ("line.separator").length();

  // Title Components constants.
  public static final String ELFF_TITLE_VERSION = "#Version: 1.0";
  public static final String ELFF_TITLE_DATE    = "#Date: ";
  public static final String ELFF_TITLE_FIELDS  = "#Fields: ";
  
  private long                  m_maxSize;          // The max size of the log file
  private long                  m_currentSize;      // The current size of the log file
  private BufferedWriter        m_outStream;        // The outStream to which data should be written.
  private String                m_fileName;         // The name of the file.
  private String                m_dirName;          // The name of the dir.
  private int                   m_index;            // The index to be added to the filename.
  private String                m_extension;        // The extension for the filename.
  ElffEntryInfo[]               m_storageInfo;      // The Storage info for each field

  public ElffFileWriter (String dirName, String filePrefix, long maxSize, String extension, ElffEntryInfo[] storageInfo) throws UamsOperationException {
    m_dirName       = dirName.trim();
    m_fileName      = filePrefix.trim();
    m_maxSize       = maxSize;
    m_index         = 0;
    m_extension     = extension.trim();
    m_storageInfo   = storageInfo;
    
    // Open the log file, or throw if no log file can be opened.
    openLogFile ();
  }
  
  protected void openLogFile () throws UamsOperationException {
    File    f;
    File dir = new File(m_dirName);
    // create the directory
    if (dir.exists()) {
    	// Only the last path element is created; an existing non-directory path is rejected.
    	if (!dir.isDirectory()) {
        throw new UamsOperationException("Invalid directory path : " + dir.getPath());
    	}
    } else {
	    try {
	      dir.mkdir();
	    } catch (SecurityException se) {
	        throw new UamsOperationException("Can't create a new directory " + dir.getPath() + " : " + se.getMessage());
	    }
    }
    
    // Tries indexes in turn, starting from the current m_index and never going back. An empty file
    // is started with a fresh title. A file shorter than m_maxSize is appended to. A file at or
    // above m_maxSize is skipped. For example, with files 0 and 1 full, file 2 is used.
    for (int i=0; i<MAX_OPEN_TRY; i++) {
      long    size;
      String  fileName = getFullFileName ();
      
      try {
        f = new File (fileName);
        if (!f.exists ()) f.createNewFile();
        // This exception is not caught by the IOException handler below, so an unwritable file
        // ends the search at once instead of moving to the next index.
        if (!f.canWrite ())
          throw new UamsOperationException ("<<< UAMS >>> Access denined: no write permission for " 
        		   + f.getPath() + " file.");
        // A new or empty file is opened without append, and the three title lines are counted into
        // m_currentSize.
        if ((size = f.length()) == 0) {
          m_outStream = new BufferedWriter (new FileWriter (f));
          m_currentSize = 0;
          try {
            writeTitle ();
          } catch (IOException te) {
            try { m_outStream.close (); } catch (IOException ce) { }
            m_outStream = null;
            throw te;
          }
          return;
        }
        else if (size < m_maxSize) {
          m_outStream = new BufferedWriter (new FileWriter (fileName, true));
          m_currentSize = size;
          return;
        }
      }
      catch (IOException ioe) {
        // An IOException on one index is only reported; the loop goes on to the next index.
        System.out.println ("ElffWriter: Couldn't open log file: " + fileName + ". Reason: " + ioe.getMessage());
        ioe.printStackTrace ();
      }

      m_index ++;
    }
  
    m_outStream = null;
    throw new UamsOperationException ("Maximal number of open log file is reached");
    }
  
  protected void closeLogFile () throws UamsOperationException {
    try {
      if (m_outStream != null) {
        m_outStream.flush ();
        m_outStream.close ();
        m_outStream = null;
      }
    } catch (IOException e) {
      throw new UamsOperationException (UamsException.getNestedMessage (e));
    }
  }
  
  protected String getFullFileName () {
      return  m_dirName + File.separator + m_fileName + m_index + '.' + m_extension; 
  }

  //writes the logs title to the outstream
  private void writeTitle () throws IOException {
    writeVersion ();
    writeDate ();
    writeFields ();
    m_outStream.flush ();
  }

  // Writes the version to the outstream.
  private void writeVersion () throws IOException {
  // #Version: 1.0
    m_outStream.write (ELFF_TITLE_VERSION);
    m_outStream.newLine ();
    // Size is counted in chars plus the platform line separator, e.g. the 13-char version line
    // adds 14 on "\n" systems.
    m_currentSize += ELFF_TITLE_VERSION.length() + LINE_SEPARATOR_SIZE;
  }

  // Gets the date from the calendar as a string.
  private  String getDate (Calendar cal) {
    // yyyy-mm-dd
    int day   = cal.get (Calendar.DATE);
    // Calendar.MONTH is zero-based, so March gives 2 and is written as "03".
    int month = cal.get (Calendar.MONTH); month++; // months from 0 to 11
    return "" + cal.get (Calendar.YEAR) + DATE_DELIMITER +
           (month < 10 ? "0" : "") + month + DATE_DELIMITER +
           (day < 10 ? "0" : "") + cal.get (Calendar.DATE);
  }

  // Gets the time from the calendar as a string.
  private String getTime (Calendar cal) {
    // hh:mm:ss
    int hour   = cal.get (Calendar.HOUR_OF_DAY);
    int minute = cal.get (Calendar.MINUTE);
    int second = cal.get (Calendar.SECOND);
    // Hour 9, minute 5, second 3 gives "09:05:03".
    return "" + (hour < 10 ? "0" : "") + hour + TIME_DELIMITER +
           (minute < 10 ? "0" : "") + minute + TIME_DELIMITER +
           (second < 10 ? "0" : "") + second;
  }

  // Writes the date to the outstream.
  private void writeDate () throws IOException {
    Calendar cal = Calendar.getInstance();
    String    record = ELFF_TITLE_DATE + getDate (cal) + " " + getTime (cal);
    m_outStream.write (record);
    m_outStream.newLine ();
    m_currentSize += record.length() + LINE_SEPARATOR_SIZE;
  }

  // Writes the fields to the outstream.
  private void writeFields () throws IOException {
    String 	record;
    StringBuffer   sb = new StringBuffer (ELFF_TITLE_FIELDS);
    
    // Each name is followed by a space, so the line ends with a trailing space.
    for (int i=0; i<m_storageInfo.length; i++)
      sb.append (m_storageInfo [i].getName()).append (' ');
  
    record = sb.toString();
    m_outStream.write (record);
    m_outStream.newLine ();
    m_currentSize += record.length() + LINE_SEPARATOR_SIZE;
  }

  // writes the current record to a file.
  public void write (LogFormatter logFormatter) throws UamsOperationException
  {
    // One calendar is reused for all Date and Time fields and uses the default time zone.
    Calendar 			      cal = new GregorianCalendar();
    StringBuffer 		    sb = new StringBuffer();
   
    // Field i is read from the formatter at the same index i. Every field, including the last, is
    // followed by a tab.
    for (int i=0; i < m_storageInfo.length; i++) {
      try {
        // Unknown types append nothing but still get their tab, so column positions are kept.
        switch (m_storageInfo [i].getType())
    	  {
    	    case 1:                              // Integer
        	  sb.append(logFormatter.getLong(i));
    		    break;
    	    case 2:                              // Float
    		    sb.append(logFormatter.getDouble(i));
    		    break;
    	    case 3:       	                     // String
        	  sb.append(logFormatter.getString (i));
    		    break;
    	    case 4:                              // Date - milis
    		    cal.setTime (new Date (logFormatter.getLong(i)));
    		    sb.append (getDate (cal));
    		    break;
    	    case 5:                              // Time - milis
    		    cal.setTime (new Date (logFormatter.getLong(i)));
    		    sb.append (getTime (cal));
    		    break;
    	    // The value is wrapped in double quotes and inner quotes are doubled: a"b becomes
    	    // "a""b".
    	    case 6:                              //Text
        	  String stemp = logFormatter.getString (i);
        
        	  sb.append('"');
        
        	  for (int j=0; j<stemp.length(); j++) {
        	    sb.append (stemp.charAt(j));
        		  if (stemp.charAt(j) == '"') 
        		    sb.append (stemp.charAt(j));
        	  }
        
    		    sb.append('"');
    		    break;
                    case 7:      //Unstructured   
        	  String str = logFormatter.getString (i);
        	  int delimPos = str.indexOf('\011');

        	  // A value without a tab is written as is, and an empty one as '-'. A value with a tab
        	  // is cut before it; one starting with a tab is rejected and logged as '-'.
        	  if (delimPos == -1) {
        	    if (str.length() == 0) sb.append('-');
        		  sb.append (str) ;
        	    break;
                  }
                  else if (delimPos != 0) {
        		    sb.append (str.substring(0, delimPos));
        		    break;
                  }
                  else throw new UamsIllegalArgumentException ();
    	    case 8:      //URI   
        	  String stri = logFormatter.getString (i);
        	  int lengthi = stri.length();
        	  char c1;
                            
        	        
        	  if (lengthi == 0 || !Character.isLetter(c1 = stri.charAt(0))) 
        	    throw new UamsIllegalArgumentException ();
        	        
        	  sb.append(c1);
        	        
        	  for (int j=1; j<lengthi; j++) {
        	    c1 = stri.charAt(j);
        		  if (!Character.isLetter(c1) && c1 != '.') break;
        		  sb.append (c1);
        		} // for				
            	  break;
            case 9:      //DateTime  
        	  String strd = logFormatter.getString (i);
        	  int lengthd = strd.length();
        	  char c;

    		// check date
    		if (lengthd == 0 || !Character.isDigit(c = strd.charAt(0))) throw new UamsIllegalArgumentException ();

    		sb.append(c);

    		for (int j=1; j<lengthd; j++) {
    		  c = strd.charAt(j);
    		  if (!Character.isDigit(c) && c != '.' && c != ':') break;

    		  sb.append (c);

    		} // for
    
    		break;
        default:      //Ignore
            break;
       } // switch
      } catch (UamsIllegalArgumentException uiae) {
  	    // A rejected field becomes '-' so one bad value does not drop the whole record.
  	    sb.append('-');
      }
    	sb.append('\011');
    } // for i
	
	// Formatting happens outside the lock. The size check, rollover and write happen inside it, so
	// concurrent writers cannot interleave lines or roll over twice.
	synchronized(this) {
      try {
        // Record the string in the output stream, followed by
        // the line separator.
        String toWrite = sb.toString();
        int len = toWrite.length();
	    	// Pads the file with spaces until the counted size reaches m_maxSize, then reopens.
	    	// openLogFile then moves past it to the next index. A record longer than m_maxSize is
	    	// still written whole to the new file.
	    	if ((m_currentSize+len) > m_maxSize)	{
		    	for (long i = m_currentSize ; i < m_maxSize; i++)
				m_outStream.write(' ');
				// restart file
			closeLogFile();
			openLogFile ();
			}

	      m_outStream.write (toWrite);
	      m_outStream.newLine();
	      m_outStream.flush();
	      // len excludes the line separator, which is added here.
	      m_currentSize += len + LINE_SEPARATOR_SIZE;
      } catch (Exception e) {
        throw new UamsOperationException (UamsException.getNestedMessage ("Write log record error", e)); 
      }
	}
  }
}
