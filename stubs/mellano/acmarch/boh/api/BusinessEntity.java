package mellano.acmarch.boh.api;

/**
 * Stand-in for the maker's mellano.acmarch library (its business-org hierarchy, not served by any
 * registry): a node of the hierarchy, with its id, name and parent id (-1 for the root).
 */
public class BusinessEntity {

	private final int id;
	private final String name;
	private final int parentId;

	BusinessEntity(int id, String name, int parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	int getParentId() {
		return parentId;
	}
}
