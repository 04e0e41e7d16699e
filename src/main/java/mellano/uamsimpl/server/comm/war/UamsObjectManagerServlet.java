/*
 * Serves one user or role management request per POST. The body is deserialized first, through a
 * stream that resolves only the class names TransportServlet.isAllowedClass accepts. The type
 * header is then checked, a manager session is opened for the ticket's principal, the action is
 * run and the session is closed. Every failure becomes a status code and message instead of an
 * HTTP error. Headers are always written; a body is written only when get or enum produced a
 * result.
 */
package mellano.uamsimpl.server.comm.war;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Server side of HTTPUamsManager: adds, reads, changes, removes and lists the users and roles of
 * UamsSystem.getUamsManager(). The request names the action (header UamsRequest: add, del, get,
 * set, enum), the type (UamsObjType: user, role), the caller's ticket (UamsTicket) and for enum
 * the filter and the limit (UamsGetFilter, UamsGetMax); the body is the serialized object. The
 * answer is the status (UamsStatus, HTTPUamsManager's codes) with UamsErrMessage on a failure,
 * and the serialized object or enumeration for get and enum.
 */
public class UamsObjectManagerServlet extends HttpServlet {

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String action = request.getHeader("UamsRequest");
        // Any type header other than "user" makes this false, and the check below then refuses
        // anything that is not "role".
        boolean user = "user".equals(request.getHeader("UamsObjType"));
        Object result = null;
        int status = HTTPUamsManager.SUCCESS_STATUS;
        String message = null;
        try {
            // Each class the stream meets is checked by name before loading. A refused name throws
            // InvalidClassException, which the generic catch answers with FAIL_STATUS. The body is
            // read for every action, so enum needs a serialized object too.
            UamsObject object = (UamsObject) new ObjectInputStream(request.getInputStream()) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!TransportServlet.isAllowedClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "class not allowed");
                    return super.resolveClass(desc);
                }
            }.readObject();
            if (!user && !"role".equals(request.getHeader("UamsObjType")))
                throw new IllegalArgumentException("unknown object type " + request.getHeader("UamsObjType"));
            UamsManager manager = UamsSystem.getUamsManager();
            // One session per request, built from the ticket header; the finally below closes it
            // whether the action succeeds or throws.
            Object session = manager.openUamsSession(new UamsPrincipalImpl(request.getHeader("UamsTicket")));
            try {
                if ("add".equals(action)) {
                    if (user) manager.addUser(session, (UamsUser) object);
                    else manager.addRole(session, (UamsRole) object);
                } else if ("del".equals(action)) {
                    // del and get use only the name of the sent object; its other fields are
                    // ignored.
                    if (user) manager.removeUser(session, object.getName());
                    else manager.removeRole(session, object.getName());
                } else if ("get".equals(action)) {
                    // The cast gives the conditional the common type Object, so either a user or a
                    // role can be the result.
                    result = user ? (Object) manager.getUser(session, object.getName()) : manager.getRole(session, object.getName());
                } else if ("set".equals(action)) {
                    if (user) manager.setUser(session, (UamsUser) object);
                    else manager.setRole(session, (UamsRole) object);
                } else if ("enum".equals(action)) {
                    String max = request.getHeader("UamsGetMax");
                    // A missing UamsGetMax gives limit 0; "50" gives 50. A non-numeric value
                    // throws NumberFormatException, which ends as FAIL_STATUS.
                    long limit = (max == null) ? 0 : Long.parseLong(max);
                    result = user ? manager.getUsers(session, request.getHeader("UamsGetFilter"), limit)
                        : manager.getRoles(session, request.getHeader("UamsGetFilter"), limit);
                } else {
                    // An unknown or missing action still opens and closes a session before failing
                    // with FAIL_STATUS.
                    throw new IllegalArgumentException("unknown request " + action);
                }
            } finally {
                manager.closeUamsSession(session);
            }
        } catch (UamsNotFoundException e) {
            // The first catch that matches decides the status, so the specific UAMS failures get
            // their own codes before the general UamsException case.
            status = HTTPUamsManager.NOT_FOUND_STATUS;
            message = e.getMessage();
        } catch (UamsDuplicationException e) {
            status = HTTPUamsManager.DUPLICATION_STATUS;
            message = e.getMessage();
        } catch (UamsVerificationException e) {
            status = HTTPUamsManager.NOT_VERIFIED_STATUS;
            message = e.getMessage();
        } catch (UamsException e) {
            status = HTTPUamsManager.UAMS_FAIL_STATUS;
            message = e.getMessage();
        } catch (Exception e) {
            status = HTTPUamsManager.FAIL_STATUS;
            // toString is used here, not getMessage, so the exception class is named even when its
            // message is null.
            message = e.toString();
        }
        // The headers are set before anything is written to the output stream, because they cannot
        // be changed once the body is sent.
        response.setIntHeader("UamsStatus", status);
        if (message != null)
            response.setHeader("UamsErrMessage", message);
        if (result != null) {
            ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
            // The written object is the manager's user, role or enumeration, which the client side
            // reads back with an ObjectInputStream.
            out.writeObject(result);
            out.close();
        }
    }
}
