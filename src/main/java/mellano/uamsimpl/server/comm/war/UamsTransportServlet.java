/*
 * Runs the same request/response cycle as TransportServlet, but through UamsObjectInputStream and
 * UamsObjectOutputStream. One request object is read, its server handler is invoked, and the
 * response or a UamsErrorResponse is written back.
 */
package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsException;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Handles UAMS client service requests. Receives requests from clients and forwards them to 
 * corresponding UAMS services.
 *
 */
public class UamsTransportServlet extends GenericServlet{

	public void service( ServletRequest request, ServletResponse response ) 
		throws ServletException, IOException {
			
		UamsObjectInputStream ois = new UamsObjectInputStream(request.getInputStream());
		UamsGenericRequest userRequest = null;
		UamsGenericResponse userResponse = null;
		try {
			userRequest = (UamsGenericRequest)ois.readObject();
			userResponse = userRequest.invokeServerRequestHandler();
		} catch (IOException e) {
			Tracer.TRACE(" IOException " + e);
			String message = UamsException.getNestedMessage(null, e) ;
			System.out.println(message);
			userResponse = new UamsErrorResponse( message );
		} catch (Exception e) {
			String message = UamsException.getNestedMessage(null, e) ;
			System.out.println(message);
			userResponse = new UamsErrorResponse( message );
		}finally {

			ois.close();
			
		}

		// The reply stream is opened only after the request stream was closed in finally, so
		// nothing is written until handling has finished.
		UamsObjectOutputStream oos = new UamsObjectOutputStream(response.getOutputStream());
		oos.writeObject(userResponse);
		oos.flush();
		oos.close();
	}//service
}
