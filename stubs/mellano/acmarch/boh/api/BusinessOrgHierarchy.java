package mellano.acmarch.boh.api;

import mellano.acmarch.exceptions.ACMException;
import mellano.acmarch.exceptions.ArchException;
import mellano.acmarch.exceptions.ArchValidateException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's mellano.acmarch library (its business-org hierarchy, not served by any
 * registry). init reads the hierarchy from a table with the columns ID, NAME and PARENT_ID (null
 * for the root); getInstance gives the hierarchy last read.
 */
public class BusinessOrgHierarchy {

	private static BusinessOrgHierarchy instance = null;

	private final Map<Integer, BusinessEntity> entities = new LinkedHashMap<>();
	private BusinessEntity root = null;

	public static synchronized void init(Connection con, String table) throws ArchException {
		BusinessOrgHierarchy boh = new BusinessOrgHierarchy();
		try (Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery("select ID, NAME, PARENT_ID from " + table + " order by ID")) {
			while (rs.next()) {
				int parent = rs.getInt(3);
				if (rs.wasNull())
					parent = -1;
				BusinessEntity be = new BusinessEntity(rs.getInt(1), rs.getString(2), parent);
				boh.entities.put(be.getId(), be);
				if (be.getParentId() == -1) {
					if (boh.root != null) {
						throw new ArchException("More than one root in " + table);
					}
					boh.root = be;
				}
			}
		} catch (SQLException ex) {
			throw new ArchException("Cannot read the hierarchy from " + table + ": " + ex.getMessage());
		}
		if (boh.root == null) {
			throw new ArchException("No root in " + table);
		}
		instance = boh;
	}

	public static synchronized BusinessOrgHierarchy getInstance() {
		return instance;
	}

	public BusinessEntity getRoot() {
		return root;
	}

	/** The entity of the id and its ancestors, the root last. */
	public BusinessEntity[] getPathToRoot(int id) throws ACMException {
		List<BusinessEntity> path = new ArrayList<>();
		BusinessEntity be = entities.get(id);
		if (be == null) {
			throw new ACMException("Unknown business entity " + id);
		}
		while (be != null) {
			if (path.contains(be)) {
				throw new ACMException("Cycle above business entity " + id);
			}
			path.add(be);
			be = entities.get(be.getParentId());
		}
		return path.toArray(new BusinessEntity[0]);
	}

	/** The entity of the id and all below it, or null when the id is unknown. */
	public BusinessEntity[] getSubTree(int id) throws ArchValidateException {
		BusinessEntity top = entities.get(id);
		if (top == null) {
			return null;
		}
		List<BusinessEntity> sub = new ArrayList<>();
		sub.add(top);
		for (int i = 0; i < sub.size(); i++) {
			for (BusinessEntity be : entities.values()) {
				if (be.getParentId() == sub.get(i).getId() && !sub.contains(be)) {
					sub.add(be);
				}
			}
		}
		return sub.toArray(new BusinessEntity[0]);
	}
}
