package mellano.uamsimpl.shared.comm.generic;

/**
 * The answer of a service call: the method's result, or the exception it threw.
 */
public interface UamsAppResponse extends UamsGenericResponse {

    Object getResponse();
}
