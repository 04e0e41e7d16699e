package mellano.uams.storage.ha;

/**
 * The visitor interface for visiting cluster logic elements.
 */
public interface ClusterLogicElementVisitor<KEY, RESOURCE> {

	/**
	 * Visits a ClusterInnerLogic object.
	 * 
	 * @param logic -
	 */
	void visit(ClusterInnerLogic<KEY, RESOURCE> logic);

}
