/*
 * Element and attribute names used in the environment XML, kept as constants: shared environment,
 * type, item and user tags, role and security-item tags, the ACM environment parts, and custom
 * input sections. Fields of an interface are implicitly public, static and final, so each name is
 * a fixed string. The generator passes these strings to getElementsByTagName lookups and
 * createElement calls instead of writing literals.
 */
package mellano.uamsx.acm.tools.envgenerator;

public interface AcmXmlTagNames {


	//common
	public static String tag	="";	
	public static String tagENVIRONMENTS	="environments";			
	public static String tagENVIRONMENT		="environment";		
	public static String tagTYPES			="types";		
	public static String tagTYPE			="type";		
	public static String tagENVID			="envId";		
	public static String tagNAME			="name";		
	public static String tagDESCRIPTION		="description";		
	public static String tagMULTISESSION	="multiSession";	
	public static String tagTIMERESTRICTION	="timeRestriction"; 
	public static String tagENVITEMS		="envItems";		
	public static String tagENVITEM			="envItem";			
	/**
	 * This names an attribute rather than an element, but the generator does not look it up by
	 * name; it reads a type's name from the first attribute of the type element.
	 */
	public static String attrTYPENAME		="typeName";
	public static String tagVALUESET		="valueSet";
	public static String tagUSERS			="users";
	public static String tagUSER			="user";
	public static String tagUSERFULLNAME	="userFullName";
	public static String tagEFFECTIVEDATE	="effectiveDate";
	public static String tagEXPIRATIONDATE	="expirationDate";	
	public static String tagUSERID			="userID";
	public static String tagPASSWORD		="password";
	public static String tagUSERROLES		="userRoles"; 
	public static String tagUSERROLE		="userRole";
	
	//security items	
	public static String tagROLES			="roles";		
	public static String tagROLE			="role";		
	public static String tagROLENAME		="roleName";
	/**
	 * Holds the same value as tagAPPLICATION, so both constants match the same element.
	 */
	public static String tagAPLLICATION		="application";
	/**
	 * Holds the same value as tagSECITEMS, so both constants name the same element.
	 */
	public static String tagSECURITYIREMS	="securityItems";
	public static String tagROLETYPE		="roleType";
	public static String tagROLEDESCRIPTION	="roleDescription";
	public static String tagINNERROLES		="innerRoles";
	public static String tagINNERROLE		="innerRole";
	public static String tagSECITEMS		="securityItems";
	public static String tagSECITEM			="securityItem";
	public static String tagSECITEMKEY		="secItemKey";
	public static String tagSECITEMVALUE	="secItemValue";
	
	//acm items	
	public static String tagACMPENV			="acmEnv";		
	public static String tagACMLENV			="acmLE";
	public static String tagPHYSICALENV			="physicalEnv";		
	public static String tagBE					="BE";		
	public static String tagCLASSNAME			="className";
	/**
	 * These are type-name prefixes. When a template type whose name starts with one of them is
	 * filled, it is renamed to the bare prefix, so PB_SC1 becomes PB_SC.
	 */
	public static String tagSPECIALTYPE1			="PB_SC";
	public static String tagSPECIALTYPE2			="PB_AR";
	
	//acm custom tags
	public static String tagAPPLICATION				="application"; 
	public static String tagOVERRIDES				="overrides"; 
	public static String tagNEWOBJECTS				="newObjects";
	public static String tagPHYSICAL_ENV_CLASSNAME		="PEclassName";
	public static String tagPHYSICAL_ENV_NAME			="PEname";
	public static String tagUSERCTCFLAG				=    "CreateWithCtc";
}
