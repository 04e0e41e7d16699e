package mellano.uamstools;

import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.tools.UamsExportService;
import mellano.uamsimpl.shared.obj.generator.ExportUtils;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;


/**
 * Main class to invoke the export process of the UAMS Objects to an external
 * file (or set of files)
 *
 */

public class UamsObjectsExporter {
	public static final String PROPERTY_FILE_NAME = "uams.properties";

	/**
	 * main method of Data Export tool<br/>
	 * The arguments are read from system properties.<br/>
	 * The export process expects the following arguments:
	 * 
	 * <ul>
	 * <li>export.props.file.location - The properties file that contains UAMS
	 * connection paramteres</li>
	 * <li>export.file.location - The location of the data file to be export.
	 * </li>
	 * <li>export.start.object.number - the start persistent number of the first
	 * object going to be exported</li>
	 * <li>export.end.object.number - the end persistent number of the last
	 * object going to be exported</li>
	 * <li>export.number.objects.in.file - the number of objects in one export
	 * file that could be imported again simultaneously</li>
	 * <li>export.number.files.in.directory - the number of export files in one
	 * directory</li>
	 * </ul>
	 * 
	 * @param args
	 *            - arguments from the command line.*/
	public static void main(String[] args) {
		try {

			String uamsProperties = null;
			// If mellano.system.home is not set, endsWith throws, and the catch below exits with
			// status 1. The trailing slash lets the file name be appended as a child path.
			String filePath = System.getProperty("mellano.system.home");
			if (!filePath.endsWith("/")) {
				filePath = filePath.concat("/");
			}
			filePath += PROPERTY_FILE_NAME;
			File f = new File (filePath);
			// If the home directory has no uams.properties, the file is looked up relative to the
			// working directory instead.
			if (f.exists()){
				uamsProperties = filePath;
			}
			else{
				uamsProperties = PROPERTY_FILE_NAME;
			}
			Properties pr = new Properties();
			FileInputStream in = new FileInputStream(uamsProperties);
			pr.load(in);
			in.close();
			UamsProperties prop = new UamsProperties();
			prop.putAll(pr);
			// Built from the loaded properties before the export service is fetched. The reference
			// is not kept.
			new UamsConfigProperitesImpl(prop);
			ExportUtils.ExportInput input = new ExportUtils.ExportInput();
			// All export settings come from system properties, not from args.
			input.setExportFilesLocation(ExportUtils.getSystemProperty("export.file.location"));
			input.setExportProperties(ExportUtils.getSystemProperty("export.props.file.location"));
			String temp = "";
			// An empty result leaves that input setting untouched. A non-numeric value throws
			// NumberFormatException, which ends the run with status 1.
			if (!"".equals(temp = ExportUtils.getSystemProperty("export.start.object.number")))
				input.setStartObjectNumber(new Long(temp));
			if (!"".equals(temp = ExportUtils.getSystemProperty("export.end.object.number")))
				input.setEndObjectNumber(new Long(temp));
			if (!"".equals(temp = ExportUtils.getSystemProperty("export.number.objects.in.file")))
				input.setNumberObjectsInFile(new Integer(temp));
			if (!"".equals(temp = ExportUtils.getSystemProperty("export.number.files.in.directory")))
				input.setNumberFilesInOneDirectory(new Integer(temp));

			UamsExportService dataXportService = (UamsExportService) UamsSystem.getService(null, "UamsExportService");	
			// Only results 0 and 8 print a message. Any other result ends without output.
			int exportResult = dataXportService.exportObjects(null, input);
			// 0 means success, 8 means finished with errors
			switch(exportResult)
			{
				case UamsExportService.EXPORT_SUCCESSFUL:
					System.out.println("Export finished successfuly.");
					break;
				case UamsExportService.EXPORT_FINISHED_WITH_ERRORS:
					System.out.println("Export finished with errors. Please see the export log file for more information.");
					break;
			}
			// The exit status is 0 whatever the export result. Only an exception gives status 1.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
