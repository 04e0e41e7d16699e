/*
 * Starts UAMS with a password credential, then runs Tomcat's Bootstrap with the same arguments and
 * registers a shutdown hook that stops UAMS with that credential. The password comes from a system
 * property or, if that is blank, from a console prompt.
 */
package mellano.uamstools.startup.tomcat;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;

import java.io.IOException;

import org.apache.catalina.startup.Bootstrap;

public class UamsTomcatStartup
{
  public static void main( String[] args )
  {
    try
    {
      String password = System.getProperty( "mellano.uams.startup.password" );
      // A property that is only whitespace counts as absent and triggers the prompt.
      if ( password == null || password.trim().equals( "" ) )
      {
        String prompt = "<< UAMS >> Please enter UAMS startup password: ";

        try
        {
          password = UamsPasswordCredential.readPromptPassword( prompt );
        }
        catch ( IOException e )
        {
          String msg = "UamsSystem fatal error: failed to read startup password.";
          msg = UamsException.getNestedMessage( msg, e );
          System.out.println( msg );
          // InternalError is an Error, so the catch (Exception) below does not catch it and it
          // leaves main.
          throw new InternalError( msg );
        }
      }

      // Declared final so the shutdown Runnable can capture it and stop the system with the
      // credential that started it.
      final UamsPasswordCredential m_cred = new UamsPasswordCredential( password );
      UamsSystem.start( m_cred );

      Bootstrap.main( args );

      Thread shutdown = new Thread( new Runnable()
      {

        public void run()
        {
          try
          {
            UamsSystem.stop( m_cred );
          }
          catch ( UamsException e )
          {
            e.printStackTrace();
          }
        }
      } );

      // The hook is registered only after Bootstrap.main returns. If UAMS start fails, the
      // exception is printed and Tomcat is never started.
      Runtime.getRuntime().addShutdownHook( shutdown );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
}
