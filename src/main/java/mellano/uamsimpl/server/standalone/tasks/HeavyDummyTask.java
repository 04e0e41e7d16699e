/*
 * Answers each request with filler bytes: the request's MD5 digest is added to a shared
 * SecureRandom as seed material, which then picks the reply length and content.
 */
package mellano.uamsimpl.server.standalone.tasks;

import mellano.uamsimpl.server.standalone.Task;

import java.nio.channels.SelectionKey;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class HeavyDummyTask extends Task
{
  SecureRandom sr = new SecureRandom();
  
  public HeavyDummyTask(){}
  public HeavyDummyTask(SelectionKey key){super(key);}
  
  protected boolean isRunOnBufferImplemented(){return false;}

  protected byte[] runOnArray(byte[] request) throws Exception
  {
    byte[] seed = MessageDigest.getInstance("MD5").digest(request);
    sr.setSeed(seed);
    // The length runs from 0 to 8191, so an empty reply is possible.
    byte[] result = new byte[sr.nextInt(8192)];
    sr.nextBytes(result);
    return result;
  }

}
