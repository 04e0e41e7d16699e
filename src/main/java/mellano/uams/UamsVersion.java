package mellano.uams;

/**
 * simple class for maintaining UAMS version.
 * the version is kept in private variable as a string<br>
 * of format {major_version}.{minor_version} .<br>
 *
 * This format is implemented internally in UamsVersion long representation<br>
 * as follows: <br>
 * version_to_long = ( major_version <<16 | minor_version ) as <long> <br>
 *    e.g. 3.00 = 0x30000 L <br>
 */
public class UamsVersion {
  private static final String UAMS_VERSION="8.2";
  private static final String UAMS_VERSION_MESSAGE = "8.2.0.pb00_hf09";
  private static final String BUILD_TIME = "14:33, May 5 2014";
  private static final String MELLANO_VERSION="8.2.0.pb00_hf09";

  public static final boolean DEBUG_MODE = false;

  /** get current uams version in long format
     see class description
     @return version number
   */
  public static final long getVersion(){
      //for 3.2 format is "3.2", Long.parseLong( "3.2" ) crashes
    int pos = UAMS_VERSION.indexOf('.');
    // A version without a dot is returned unshifted, so "8" gives 8 rather than 8 << 16.
    if ( pos == -1 ) return Integer.parseInt(UAMS_VERSION); //only major version

    // "8.2" gives (8 << 16) | 2 = 0x80002. The minor part is parsed as an integer, so "8.2" and
    // "8.02" give the same value.
    return (Integer.parseInt(UAMS_VERSION.substring(0,pos)) << 16
	  | Integer.parseInt(UAMS_VERSION.substring(pos+1)) );
  }



  /**
   * Returns the current version as a string representation.
   */
  public static final String getVersionString() {
	return "<< UAMS >> " + UAMS_VERSION_MESSAGE;
  }


  public static void main(String[] p_args) {
    System.out.println("UAMS "+UAMS_VERSION_MESSAGE);//UAMS version, string
    System.out.println("Mellano Version : " + MELLANO_VERSION);
    System.out.println("Build at :: "+ BUILD_TIME);  //Build time
 }
}
