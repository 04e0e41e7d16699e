/*
 * Reads one serialized request object per call from the servlet input, lets it run its own
 * server-side handler, and writes the resulting response object back, checking every deserialized
 * class name against isAllowedClass. A failure while reading or handling becomes a
 * UamsErrorResponse carrying the nested message, so those failures still produce a serialized
 * reply.
 */
package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Handles UAMS client service requests. Receives requests from clients and forwards them to 
 * corresponding UAMS services.
 *
 */
public class TransportServlet extends GenericServlet{

	public void service( ServletRequest request, ServletResponse response ) 
		throws ServletException, IOException {
			
		ObjectInputStream ois = new ObjectInputStream(request.getInputStream()) {
			protected Class resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
				// Every class descriptor in the stream passes this check before its class is
				// loaded, including field and array element types. A rejected name raises
				// InvalidClassException, which is an IOException and so lands in the generic catch
				// below.
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "class not allowed");
				}
				return super.resolveClass(desc);
			}
		};
		UamsGenericRequest userRequest = null;
		UamsGenericResponse userResponse = null;
		try {
			userRequest = (UamsGenericRequest)ois.readObject();
			userResponse = userRequest.invokeServerRequestHandler();
		} catch (ClassNotFoundException e) {
			Tracer.TRACE(" ClassNotFoundException " + e);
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

		ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
		oos.writeObject(userResponse);
		oos.flush();
		oos.close();
	}//service

	/**
	 * The classes a request may hold: mellano.* and java.* classes, arrays of them and arrays
	 * of primitives. UamsObjectManagerServlet reads its objects through the same check.
	 */
	static boolean isAllowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') i++;
		// Skips the array dimensions and the L of an object-array descriptor. For "[[Lmellano.X;",
		// i becomes 3, so the prefix test below starts at the element class name.
		if (i > 0 && name.startsWith("L", i)) i++;
		// A single character after the brackets marks a primitive array, e.g. "[I" gives i=1 and
		// length 2.
		boolean primitiveArray = i > 0 && name.length() == i + 1;
		return primitiveArray || name.startsWith("mellano.", i) || name.startsWith("java.", i);
	}
}
