package mellano.uamscore.io;

/**
 * Marker of classes whose fields the UAMS object streams write by reflection.
 */
public interface UamsSerializable {
}
