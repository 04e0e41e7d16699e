package mellano.uamsimpl.shared.utils.graph;

import java.util.Enumeration;

/**
 *
 * Implements the Depth First Search graph algorithm.  There is a stortcut method:
 * DepthFirstSearch.performDFS() for running the DFS.  Performing DFS implies a topological
 * sort.  Once has these impl the other one can be easily found (if performDFS(), then
 * topological sort is just one search on the list sorting by the timestamp)
 *
 * For Turning on printing of the visited nodes :
 * -d{uams.dfs.print : true}
 */
public class DepthFirstSearch {

	public static final String PN_PRINT_VISITED_NOTES = "uams.dfs.print";

	/**
	 * Static and never reset, so stamps keep rising across runs and are shared between threads.
	 * Only their relative order within a run is meaningful.
	 */
	private static int timeStamp = 0;

	/**
	 * Performs the DFS on the grpah and calls the visitor after a node has its complete list of children visited.
	 *
	 * @param graph flat array of all nodes in the single graph.
	 * @param vis the visitor for evaluating the node after all of it's children have been found and processed.  null means none.
	 */
	public static void performDFS(GraphNode[] graph, GraphNodeVisitor vis) throws Exception {
		// Init all the color to white
		for (int i = 0; i < graph.length; i++)
			graph[i].setColor(0);

		// Starting from every still-unvisited node covers disconnected parts. Each start gets
		// depth 0.
		for (int i = 0; i < graph.length; i++) {
			GraphNode node = graph[i];
			if (node.getColor() == 0)
				dfsVisit(node, vis, 0);
		}
	}

	/**
	 * Recurcive method for search and visit
	 * @param current the current element
	 * @param vis the visitor as documented in performDFS()
	 * @param depth the current depth for reference on the node
	 */
	private static void dfsVisit(GraphNode current, GraphNodeVisitor vis, int depth) throws Exception {
		// The system property is read on every visit, so it can be switched while the program
		// runs.
		if (System.getProperty(PN_PRINT_VISITED_NOTES, "false").equals("true"))
			System.out.println("Visiting " + depth + " : " + current.getObject().toString());
		// Set the color to Gray on the discovery
		current.setColor(1);
		current.setDepth(depth);
		current.setFoundTimeStamp(++timeStamp);

		// Recursively visit all the white adjacent nodes; a gray one means a loop
		Enumeration e = current.getChildren();
		while (e != null && e.hasMoreElements()) {
			GraphNode child = (GraphNode) e.nextElement();
			if (child.getColor() == 0)
				dfsVisit(child, vis, depth+1);

			// After returning from a child, the child is black. Gray here means it is an ancestor
			// on the current path, so there is a cycle. The exception leaves colors half set.
			if (child.getColor() == 1)
				throw new Exception("Graph contains loop.");
		}

		// Changet he node to black after all its adjusecent nodes have been
		// processed
		current.setColor(2);
		// The finish stamp is taken, then the visitor runs, so each node is visited after all its
		// descendants. With main's graph on fresh stamps the order is e, d, f, b, c, a, and a
		// finishes at 12.
		current.setFinishedTimeStamp(++timeStamp);
		if (vis != null)
			vis.visit(current);
	}

	public static void main(String args[]) throws Exception {


		GraphNodeVisitor visitor = new GraphNodeVisitor() {
	          public void visit(GraphNode node) {
	             System.out.println(node);
	          }
	        };

		  GraphNode[] graph = new GraphNode[6];
		  graph[0] = new GraphNodeImpl("a", new Integer(1));
		  graph[1] = new GraphNodeImpl("b", new Integer(2));
		  graph[2] = new GraphNodeImpl("c", new Integer(3));
		  graph[3] = new GraphNodeImpl("d", new Integer(4));
		  graph[4] = new GraphNodeImpl("e", new Integer(5));
		  graph[5] = new GraphNodeImpl("f", new Integer(6));
		  graph[0].addChild(graph[1]);
		  graph[0].addChild(graph[2]);
		  graph[1].addChild(graph[3]);
		  graph[3].addChild(graph[4]);
		  graph[1].addChild(graph[5]);

		  DepthFirstSearch.performDFS(graph, visitor);


		  // Now print the graph
		  System.out.println("###########Topological sort#############");
	    TopologicalSort.sort(graph);
		  for (int i=0;i<graph.length;i++)
		 	 System.out.println(graph[i]);
	  }
}
