package mellano.uams.storage.ha;

/**
 * This interface is to provide Composite pattern for logic of high availability interface iI is resources dispatcher.
 * 
 * <KEY> type of Key
 * 
 */
public interface ClusterLogicElement<KEY, RESOURCE> {

	/**
	 * Accepts the visitor.
	 * 
	 * @param visitor -
	 */
	void accept(ClusterLogicElementVisitor<KEY, RESOURCE> visitor);

}
