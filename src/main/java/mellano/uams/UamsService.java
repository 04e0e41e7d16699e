package mellano.uams;

/**
 * Marker interface of every service that a UAMS module serves.
 */
public interface UamsService {
}
