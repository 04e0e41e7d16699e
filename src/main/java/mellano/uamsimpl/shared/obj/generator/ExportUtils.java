/*
 * Collects export configuration: names of JVM system properties with a helper that reads them as
 * trimmed text, ExportInput for a run's locations, files per directory, objects per file and
 * object number range, and ExportObject for one object type's table, ordering column, short name,
 * blob column and XML handler. The types are independent holders that share no state. ExportObject
 * is the only one that does more than store values: its constructor normalises the strings and
 * creates the handler by reflection.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.obj.xml.Object2XmlHandler;

public class ExportUtils {

	/**
	 * Each constant is a system property key, so numeric settings such as the object range still
	 * arrive as text from getSystemProperty and must be parsed by whoever reads them.
	 */
	public static final String SYSTEM_PROPS_FILE_LOCATION = "export.props.file.location";
 	public static final String SYSTEM_NUMBER_FILES_IN_ONE_DIRECTORY ="export.number.files.in.directory";
	public static final String SYSTEM_EXPORT_FILE_LOCATION ="export.file.location";
	public static final String SYSTEM_NUMBER_OBJECTS_IN_FILE = "export.number.objects.in.file";
	public static final String SYSTEM_START_OBJECT_NUMBER = "export.start.object.number";
	public static final String SYSTEM_END_OBJECT_NUMBER = "export.end.object.number";

	/**
	 * Returns the property value with surrounding whitespace removed, or an empty string when the
	 * property is unset, so the result is never null; for example a value of " 50 " comes back as
	 * "50".
	 */
	public static String getSystemProperty(String propertyKey){
		String tempProp = System.getProperty(propertyKey);
		if(tempProp==null){
			tempProp="";
		}
		return tempProp.trim();
	}

	/**
	 * Mutable holder for one export run; the numeric setters store any value as given, including
	 * zero or negative numbers.
	 */
	public static class ExportInput {				
		
		private String exportFilesLocation;	
	    private String exportProperties;
	    private int numberObjectsInFile;
	    private int numberFilesInOneDirectory;
	    private long startObjectNumber;
	    private long endObjectNumber;

				
	    
    	/**
	     * @return Returns the exportFilesLocation.
	     */
	    public String getExportFilesLocation(){
	    	return exportFilesLocation;
    	}
    	/**
	     * @param exportFilesLocation The exportFilesLocation to set.
	     */
	    public void setExportFilesLocation(String exportFilesLocation){
		    // Stored trimmed, so " out " is kept as "out"; a null argument throws
		    // NullPointerException here, and the same holds for setExportProperties.
		    this.exportFilesLocation = exportFilesLocation.trim();
    	}
	    
	    
    	/**
	     * @return Returns the exportProperties.
	     */
	    public String getExportProperties(){
	    	return exportProperties;
    	}
    	/**
	     * @param exportProperties The exportProperties to set.
	     */
	    public void setExportProperties(String exportProperties){
		    this.exportProperties = exportProperties.trim();
    	}
	    
	    
    	/**
	     * @return Returns the numberObjectsInFile.
	     */
	    public int getNumberObjectsInFile(){
	    	return numberObjectsInFile;
    	}
    	/**
	     * @param numberObjectsInFile The numberObjectsInFile to set.
	     */
	    public void setNumberObjectsInFile(int numberObjectsInFile){
		    this.numberObjectsInFile = numberObjectsInFile;
    	}



	public int getNumberFilesInOneDirectory() {
		return numberFilesInOneDirectory;
	}
	public void setNumberFilesInOneDirectory(int numberFilesInOneDirectory) {
		this.numberFilesInOneDirectory = numberFilesInOneDirectory;
	}
	public long getStartObjectNumber() {
		return startObjectNumber;
	}
	public void setStartObjectNumber(long startNumber) {
		this.startObjectNumber = startNumber;
	}
	public long getEndObjectNumber() {
		return endObjectNumber;
	}
	public void setEndObjectNumber(long endNumber) {
		this.endObjectNumber = endNumber;
	}
    

	}
	
	/**
	 * Describes how one object type is exported. The constructor normalises every name, but the
	 * plain setters store their argument exactly as given, without trimming or upper-casing.
	 */
	public static class ExportObject {				
		
		private String objClass;
	    private String objTable;
		private String objOrderField;
		private String objShortName;
	    private Object2XmlHandler objXmlHandler;
	    private String objBlobField;
	    
	    
    	/**
	     * @return Returns the objClass.
	     */
	    public String getObjClass(){
	    	return objClass;
    	}
    	/**
	     * @param objClass The objClass to set.
	     */
	    public void setObjClass(String objClass){
		    this.objClass = objClass;
    	}
	    
    	/**
	     * @return Returns the objTable.
	     */
	    public String getObjTable(){
	    	return objTable;
    	}
    	/**
	     * @param objTable The objTable to set.
	     */
	    public void setObjTable(String objTable){
		    this.objTable = objTable;
    	}

    	/**
	     * @return Returns the objOrderField.
	     */
	    public String getObjOrderField(){
	    	return objOrderField;
    	}
    	/**
	     * @param objOrderField The objOrderField to set.
	     */
	    public void setObjOrderField(String objOrderField){
		    this.objOrderField = objOrderField;
    	}
	    
	    
    	/**
	     * @return Returns the objShortName.
	     */
	    String getObjShortName(){
	    	return objShortName;
    	}
    	/**
	     * @param objShortName The objShortName to set.
	     */
	    public void setObjShortName(String objShortName){
		    this.objShortName = objShortName;
    	}
	    
    	/**
	     * @return Returns the objXmlHandler.
	     */
	    public Object2XmlHandler getObjXmlHandler(){
	    	return objXmlHandler;
    	}
    	/**
	     * @param objXmlHandler The objXmlHandler to set.
	     */
	    public void setObjXmlHandler(Object2XmlHandler objXmlHandler){
		    this.objXmlHandler = objXmlHandler;
    	}
	    


    	/**
	     * @return Returns the objBlobField.
	     */
	    String getObjBlobField(){
	    	return objBlobField;
    	}
    	/**
	     * @param objBlobField The objBlobField to set.
	     */
	    public void setObjBlobField(String objBlobField){
		    this.objBlobField = objBlobField;
    	}



		/**
		 * Creates the export description of an object type; the xml handler
		 * is instantiated from the given class name.
		 */
		public ExportObject(String objClass, String objTable, String objOrderField, String objShortName, String objXmlHandlerName, String objBlobField) 
							throws UamsOperationException{

			  super();
		   		// Only the class name keeps its case; table, order field, short name and blob
		   		// field are trimmed and upper-cased, so " users " becomes "USERS". Every string
		   		// argument must be non-null, or trim throws NullPointerException.
		   		this.objClass = objClass.trim();
		   		this.objTable = objTable.trim().toUpperCase();
		   		this.objOrderField = objOrderField.trim().toUpperCase();
		   		this.objShortName = objShortName.trim().toUpperCase();
		   		// Building the handler here means a bad handler name makes the whole ExportObject
		   		// fail to construct, rather than failing later during export.
		   		this.objXmlHandler = initObjXmlHandler(objXmlHandlerName);
		   		this.objBlobField = objBlobField.trim().toUpperCase();
	}
		
		
	   	/**
	   	 * Loads the trimmed class name and creates an instance through its accessible no-argument
	   	 * constructor, then casts it to Object2XmlHandler. Any failure is caught, including a
	   	 * missing class, a class that is not a handler, or a null name whose trim throws inside
	   	 * the try. It is rethrown as UamsConfigurationException, whose message carries the name
	   	 * and the cause's text.
	   	 */
	   	private Object2XmlHandler initObjXmlHandler(String handlerName) throws UamsConfigurationException{
	   		
	   		Object2XmlHandler result = null;
	   		   		
		      try{
		   		  result = (Object2XmlHandler)Class.forName(handlerName.trim()).newInstance();
		   		    	  
	   	} catch (Exception ex){
	   		   		  		throw new UamsConfigurationException(handlerName + " creation error. Check if the handler is defined in uams.properties file." + ex);	
	   	}
	  		return result;
	   	}
	   	

	}
	
	
	}
