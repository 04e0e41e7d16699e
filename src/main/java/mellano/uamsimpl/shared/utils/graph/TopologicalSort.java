package mellano.uamsimpl.shared.utils.graph;

import java.util.Arrays;

/**
 * Topological sort of a graph after DepthFirstSearch.performDFS: nodes in ascending order
 * of their finishing stamp, so every node comes after its children.
 */
public class TopologicalSort {

	public static void sort(GraphNode[] graph) {
		Arrays.sort(graph);
	}
}
