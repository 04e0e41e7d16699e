package mellano.uams.module;

/**
 * Description of a module, as returned by {@link UamsModule#introduce()}.
 */
public interface UamsModuleDescriptor {
}
