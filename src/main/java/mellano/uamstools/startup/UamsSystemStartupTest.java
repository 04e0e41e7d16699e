/*
 * Checks that UAMS can start by requesting the UamsDirectLogin service, and any exception
 * propagates out of main before "Success" prints.
 */
package mellano.uamstools.startup;

import mellano.uams.UamsSystem;

public class UamsSystemStartupTest
{
  public static void main( String[] args ) throws Exception
  {
    System.out.println( "Starting..." );
    UamsSystem.getService( null, "UamsDirectLogin" );
    System.out.println( "Success" );
  }
}
