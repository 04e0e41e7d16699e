/*
 * Merges a chain of classpath templates into two flat properties files. merge follows each
 * template's uams.config includes depth-first and loads every uams.properties and uams.modules
 * into two shared Properties objects, so later loads overwrite earlier keys. main then sorts both
 * maps and has save write them in the escaped format that Properties.load reads back.
 */
package mellano.uamstools.eclipse;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class UamsTemplateMerge
{
  public static void main( String[] args ) throws IOException
  {
    if ( args.length != 2 )
    {
      System.out.println( "Usage: java " + UamsTemplateMerge.class.getName() + " <template> <path>" );
      System.exit( 1 );
    }

    String templatePath = args[0];
    // Keeps the path from the first "res" onward, so "/work/proj/res/base" becomes "res/base" and
    // can be resolved as a classpath resource.
    templatePath = templatePath.substring( templatePath.indexOf( "res" ) );
    String tarPath = args[1];

    System.out.println( "Merging " + templatePath + " into " + tarPath );

    Properties modules = new Properties();
    Properties properties = new Properties();
    merge( templatePath, modules, properties );

    // TreeMap orders entries by key, so the output lists keys alphabetically whatever the load
    // order was.
    TreeMap sortedModules = new TreeMap( modules );
    TreeMap sortedProperties = new TreeMap( properties );

    save( tarPath + "/uams.merged.properties", "### Merged template: " + templatePath + "\n", sortedProperties );
    save( tarPath + "/uams.merged.modules", "### Merged template: " + templatePath + "\n", sortedModules );

    System.out.println( "Complete" );
  }

  /**
   * Included templates load first, depth-first, so this template's own entries overwrite any
   * inherited key. Includes are visited in file order, so a later one overrides an earlier
   * one. A template that includes itself, directly or through others, recurses until the stack
   * overflows.
   */
  private static void merge( String path, Properties modules, Properties properties ) throws IOException
  {
    // Properties keeps entries in a hash table and loses file order, so the overriding put copies
    // each uams.config entry into this insertion-ordered map. A repeated key keeps its first
    // position but takes the later value, and only the values, which are include paths, are used.
    final Map listed = new LinkedHashMap();
    Properties config = new Properties()
    {
      public synchronized Object put( Object key, Object value )
      {
        listed.put( key, value );
        return super.put( key, value );
      }
    };
    load( path, "uams.config", config );

    for ( Iterator itr = listed.values().iterator(); itr.hasNext(); )
    {
      String p = (String) itr.next();
      merge( p, modules, properties );
    }

    load( path, "uams.properties", properties );
    load( path, "uams.modules", modules );


  }

  private static void load( String path, String filename, Properties properties ) throws IOException
  {
    // Resources resolve as path/filename through this class's loader, and a template lacking any
    // of the three files is skipped without error.
    URL propUrl = m_classLoader.getResource( path + "/" + filename );
    if ( propUrl != null )
    {
      InputStream in = propUrl.openStream();
      try
      {
        properties.load( in );
      }
      finally
      {
        in.close();
      }
    }
  }

  private static void save( String targetFile, String header, Map m ) throws IOException
  {
    FileOutputStream outputStream = new FileOutputStream( targetFile );
    // ISO-8859-1 is the encoding Properties.load assumes for streams, and saveConvert already
    // escapes everything outside printable ASCII.
    BufferedWriter bw = new BufferedWriter( new OutputStreamWriter( outputStream, "8859_1" ) );

    if ( header != null )
    {
      // The header already starts with "###" and ends with a newline, so the file opens with a
      // four-hash comment line followed by a blank line.
      bw.write( "#" + header );
      bw.newLine();
    }

    for ( Iterator iterator = m.keySet().iterator(); iterator.hasNext(); )
    {
      String key = (String) iterator.next();
      String value = (String) m.get( key );
      key = saveConvert( key, true );

      /* No need to escape embedded and trailing spaces for value, hence
       * pass false to flag.
       */
      value = saveConvert( value, false );
      bw.write( key + "=" + value );
      bw.newLine();
    }
    // The buffered writer must be flushed before the underlying stream is closed, or its pending
    // entries are lost.
    bw.flush();
    outputStream.close();
  }

  /*
   * converts unicodes to encoded \\uxxxx and escapes
   * special characters with a preceding slash
   */
  private static String saveConvert( String theString,
                                     boolean escapeSpace )
  {
    int len = theString.length();
    StringBuffer outBuffer = new StringBuffer( len * 2 );

    for ( int x = 0; x < len; x++ )
    {
      char aChar = theString.charAt( x );
      switch ( aChar )
      {
        case ' ':
          // A leading space is escaped even in values because Properties.load strips leading
          // whitespace. In keys every space is escaped, since an unescaped one would end the key.
          if ( x == 0 || escapeSpace )
            outBuffer.append( '\\' );

          outBuffer.append( ' ' );
          break;
        case '\\':
          outBuffer.append( '\\' );
          outBuffer.append( '\\' );
          break;
        case '\t':
          outBuffer.append( '\\' );
          outBuffer.append( 't' );
          break;
        case '\n':
          outBuffer.append( '\\' );
          outBuffer.append( 'n' );
          break;
        case '\r':
          outBuffer.append( '\\' );
          outBuffer.append( 'r' );
          break;
        case '\f':
          outBuffer.append( '\\' );
          outBuffer.append( 'f' );
          break;
        default:
          if ( ( aChar < 0x0020 ) || ( aChar > 0x007e ) )
          {
            outBuffer.append( '\\' );
            outBuffer.append( 'u' );
            outBuffer.append( toHex( ( aChar >> 12 ) & 0xF ) );
            outBuffer.append( toHex( ( aChar >> 8 ) & 0xF ) );
            outBuffer.append( toHex( ( aChar >> 4 ) & 0xF ) );
            outBuffer.append( toHex( aChar & 0xF ) );
          }
          else
          {
            // Only '=', ':', '#' and '!' can match here, since space and the whitespace escapes
            // are handled above; key "a=b" is written as "a\=b".
            if ( specialSaveChars.indexOf( aChar ) != -1 )
              outBuffer.append( '\\' );
            outBuffer.append( aChar );
          }
      }
    }
    return outBuffer.toString();
  }

  private static char toHex( int nibble )
  {
    return hexDigit[( nibble & 0xF )];
  }

  private final static String specialSaveChars = "=: \t\r\n\f#!";
  private static final char[] hexDigit =
  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  private static ClassLoader m_classLoader = UamsTemplateMerge.class.getClassLoader();
}
