package mellano.uamsimpl.shared.utils.graph;

/**
 * Called by DepthFirstSearch once all children of a node are done.
 */
public interface GraphNodeVisitor {

	public void visit(GraphNode node) throws Exception;
}
