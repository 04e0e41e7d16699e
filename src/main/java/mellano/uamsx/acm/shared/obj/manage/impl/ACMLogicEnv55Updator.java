/*
 * Renames an ACM logic environment object: update replaces its name with the result of
 * changeLEnvName and ignores the spec. The new name is chosen in three steps: the fixed case
 * "LE_admin", then an exact lookup in the rename table, then a built name. UserACM55Updator calls
 * the same static method to rename the environment part of role strings.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ACMLogicEnv55Updator implements
		UamsObjectCallbackHandler {

	private static Map<String, String> lnenvNames = new HashMap<String, String>();

	static {
		lnenvNames.put("_LE", "LE_PE");
		lnenvNames.put("PROD_AR", "LE_PROD_AR_PE");
		lnenvNames.put("PEAI", "LE_PEAI1_PE");
		lnenvNames.put("PC_PROD_LE", "LE_PC_PROD");
		lnenvNames.put("JMSURM","LE_JMS1URM_PE");
		lnenvNames.put("JMS3", "LE_JMS3_PE");
		lnenvNames.put("JMS2","LE_JMS2_PE");
		lnenvNames.put("JMS","LE_JMS1_PE");
		lnenvNames.put("EAI","LE_JMS1_PE");
		lnenvNames.put("DR_ACM1","LE_PEAI1_PE");
		lnenvNames.put("DDMU","LE_DDMU_PE");
		lnenvNames.put("BC_QA_LE","LE_ACM_QA");
		lnenvNames.put("ACM1URM","LE_ACM1URM_PE");
		lnenvNames.put("ACM1","LE_ACM1_PE");
		lnenvNames.put("ACM","LE_ACM1_PE");
		// After this wrap the table is read-only, so any later put throws
		// UnsupportedOperationException.
		lnenvNames = Collections.unmodifiableMap(lnenvNames);
	}

	@Override
	public boolean update(UamsObject uamsobject,UamsObjectSpec uamsobjectspec) throws UamsOperationException, UamsVerificationException
	{
		ACMLogicEnvironment ublenv = (ACMLogicEnvironment)uamsobject;
		// The cast throws ClassCastException for any other object type; whenever the cast succeeds
		// the result is true.
		String name = changeLEnvName(ublenv.getName());
		ublenv.setName(name);
		return true;
	}

	static protected String changeLEnvName(String name){

		if(name.equals("LE_admin")) return "LE_Env_admin";
		String retVal = lnenvNames.get(name);
		if (retVal != null) return retVal;
		// Built name: drop the last two characters, then add "LE_" in front and "PE" at the end.
		// For example, "DEV01" gives "LE_DEV" + "PE" = "LE_DEVPE". A name shorter than two
		// characters throws StringIndexOutOfBoundsException here.
		retVal = "LE_" + name.substring(0, name.length() - 2);
		return retVal + "PE";
	}
}
