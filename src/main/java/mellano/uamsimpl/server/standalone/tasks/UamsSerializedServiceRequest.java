package mellano.uamsimpl.server.standalone.tasks;

import mellano.uams.UamsException;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.server.standalone.Task;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class UamsSerializedServiceRequest extends Task
{
  protected boolean isRunOnBufferImplemented(){return false;}
  
  protected byte[] runOnArray(byte[] request) throws Exception
  {
    Object                executor      = null;  // runner on client side
    Object                responder     = null;  // runner on server side
    ByteArrayInputStream  in_byte       = new ByteArrayInputStream(request);
    UamsObjectInputStream in_object     = null; // read in the try, so that a corrupt request gets the error response
    ByteArrayOutputStream out_byte      = new ByteArrayOutputStream();
    UamsObjectOutputStream out_object   = new UamsObjectOutputStream(out_byte);

    try
    {
      // read request from the client side
      in_object = new UamsObjectInputStream(in_byte);
      executor = in_object.readObject();
      // write response
      out_object.writeObject(((UamsGenericRequest)executor).invokeServerRequestHandler());
      // Flush the stream and close it
      out_object.flush();
      out_object.close();
    }
    catch (Throwable exception)
    {
      String errorMsg = UamsException.getNestedMessage(null,exception);
      System.out.println(errorMsg);

      // write the error response, in place of what a failed response wrote
      out_byte.reset();
      out_object = new UamsObjectOutputStream(out_byte);
      out_object.writeObject((Object) (new UamsErrorResponse(errorMsg)));
      // Flush the stream and close it
      out_object.flush();
      out_object.close();
    }
    return out_byte.toByteArray();
  }
}
