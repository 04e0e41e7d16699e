package mellano.uamsx.acm.shared.obj;

/**
 * An ACM logical environment, an object type of the ACM extension that the objects importer orders by name.
 */
public interface ACMLogicEnvironment {
}
