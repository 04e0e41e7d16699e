package mellano.uamsimpl.server.standalone.tasks;

import mellano.uams.UamsException;
import mellano.uamsimpl.server.standalone.Task;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializedServiceRequest extends Task
{
  protected boolean isRunOnBufferImplemented(){return false;}
  
  protected byte[] runOnArray(byte[] request) throws Exception
  {
    Object                executor      = null;  // runner on client side
    Object                responder     = null;  // runner on server side
    ByteArrayInputStream  in_byte       = new ByteArrayInputStream(request);
    ObjectInputStream     in_object     = null; // read in the try, so that a corrupt request gets the error response
    ByteArrayOutputStream out_byte      = new ByteArrayOutputStream();
    ObjectOutputStream    out_object    = new ObjectOutputStream(out_byte);

    try
    {
      // read request from the client side
      in_object = new ObjectInputStream(in_byte);
      in_object.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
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
      out_object = new ObjectOutputStream(out_byte);
      out_object.writeObject((Object) (new UamsErrorResponse(errorMsg)));
      // Flush the stream and close it
      out_object.flush();
      out_object.close();
    }
    return out_byte.toByteArray();
  }
}
