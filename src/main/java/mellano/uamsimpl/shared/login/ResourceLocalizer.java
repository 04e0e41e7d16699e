package mellano.uamsimpl.shared.login;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ResourceLocalizer {

	
	public static final String USAGE =
			" <>.ResourceLocalizer <options> <class_name>\n"
	+ "\tOptions:\n"
	+ "\t\t-template : flag to create localized resources text file\t or\n"
	+ "\t\t-make : flag to create resource class\n"
	+ "\t\t\t-lang : locale's language\n"
	+ "\t\t\t[ -country ]: locale's country \n"
	+ "\t\t[ -d <source path> ] - sources path root\n"
	+ "\t\t-file template file name"
	;


	public static final String RESOURCE_FILE_EXT = ".properties";
	
	
	/* -template [-file template_file_name] [-d path_root] class_name
	   =>> create template file listing the class's localized resources:
		   resource_1 = 
		   resource_2 =
		   	
	   -make -lang <language> [-country <country>] -file <template_file> [-d <path_root>] class_name
	   =>> create ListResourceBundle source for the given locale
	 */
	public static void main(String[] args) throws Exception
	{
		int mode = -1;
		String class_name = null;	
		String root_path = null; 
		String template_file = null;
		
		LocalizedResourceEntry[] resources = null;
		String lang = null;
		String country = "";

		
		int L = (args==null? 0 : args.length);
		
		for(int i=0; i < L-1; i++)
		{
			if ( mode==-1 && args[i].equals("-template")) {	
				mode = 1;
			}
			else if ( mode==-1 && args[i].equals("-make")) {	
				mode = 2;
			}
			else if ( args[i].equals("-d") && i < L-2) {	
				i++;
				root_path = args[i];
			}
			else if ( args[i].equals("-file") && i < L-2) {
				i++;
				template_file = args[i];
			}
			else if ( args[i].equals("-lang") && i < L-2) {
				i++;
				lang = args[i];
			}
			else if ( args[i].equals("-country") && i < L-2) {
				i++;
				country = args[i];
			}
		}
		
		if (L==0 || mode==-1) {
			System.out.println("usage: " + USAGE);
			System.exit(0);
		}
		
		if (mode == 2 && lang == null) {
			System.out.println("Resource language is not set. Usage: " + USAGE);
			System.exit(0);
		}

		
		class_name = args[L-1];
		
		Class cls = null;
		
		try {
			cls = Class.forName(class_name);
		}
		catch(Exception ex)
		{
			System.out.println("Class " + class_name + " is invalid : " + ex.getMessage());
			System.exit(0);
		}
		
		String filename = getResourceFilename(template_file, root_path, cls);
		
		if (filename == null) {
			System.out.println("failed.");
			System.exit(0);
		}
		
		boolean successful = false;
		
		if (mode == 1) { // template
			TemplateGenerator gen = new TemplateGenerator();
			successful = gen.generateTemplate(cls, filename );
		}
		else {  // resource
			ResourceGenerator gen = new ResourceGenerator();
			successful = gen.generateResource(cls, lang, country, filename, root_path);
		}
		
		if ( successful ) {
			System.out.println("Operation succeeded");
		}
		else {
			System.out.println("Operation failed");
		}
		
		System.exit(0);
		
	} // main
	
	
	protected static String getResourceFilename(String template_file, String root_path, Class cls)
	{
		
		if (template_file != null) {
			return template_file;
		}
		
		String filenm = null;
		
		String classname = getResourceClassname(cls); 
		
		if (classname == null) return null;
		
		String filesep = System.getProperty("file.separator");
		
		if (root_path == null) {
			filenm = classname.substring(classname.lastIndexOf('.') + 1) + RESOURCE_FILE_EXT;
		}
		else {
			filenm = root_path + filesep +  classname.replace('.', '/') + RESOURCE_FILE_EXT;
		}
		
		return filenm;
	}

	protected static String getResourceClassname(Class cls)
	{
		try
		{
			Method m = RejectReason.class.getDeclaredMethod("getResourceClassname", new Class[] { Class.class });
			m.setAccessible(true);
			return (String)m.invoke(null, new Object[] { cls });
		}
		catch(Exception ex)
		{
			System.out.println("failed: " + ex);
		}
		
		return null;
	}


	protected static LocalizedResourceEntry[] getLocalizedResources(Class cls)
	{
		Method m = null;
		
		try {
			m = cls.getDeclaredMethod("getLocalizedResources");
		}
		catch(NoSuchMethodException nsmex) {
			System.out.println("The class " + cls.getName() + " must contain method getLocalizedResources() " + " describing \n" + "resources to be localized\n");
			return null;
		}
		
		LocalizedResourceEntry[] le = null;
		
		try
		{
			m.setAccessible(true);
			le = (LocalizedResourceEntry[])m.invoke(null);
			return le;
		}
		catch(Exception ex)
		{
			System.out.println("failed to retrieve localized resources list: " + ex);
		}
		
		return null;
	}

	protected static class TemplateGenerator {
		
		public TemplateGenerator()
		{
			super();
		}
	
		protected boolean generateTemplate(Class cls, String filename)
		{
			LocalizedResourceEntry[] resources = getLocalizedResources(cls);
			
			if (resources == null) {
				return false;
			}
			
			File flfd = null;
			
			try
			{
				flfd = new File(filename);
				
				java.io.File pfl =  flfd.getParentFile();
				
				if (pfl != null && !pfl.exists())
				{
					pfl.mkdirs();
				}
				System.out.println("Creating template file " + flfd.getAbsolutePath());
	
				PrintWriter cw =  new PrintWriter(new BufferedWriter(new FileWriter(flfd)));
	
				cw.println("## Resources local template for class ");
				cw.println("##   " + cls.getName());
				cw.println("");
				
				for(int i=0; i<resources.length; i++) {
					cw.println("");
					cw.println("# " + resources[i].getDescription());
					cw.println(resources[i].getName() + "=");
				}
	
				cw.flush();
				cw.close();
				return true;
			}
			catch(Exception ex)
			{
				System.out.println("failed: " + ex);
			}
			
			return false;
			
		}
	}
	
	
	protected static class ResourceGenerator {
		
		public ResourceGenerator()
		{
			super();
		}	
		
		boolean generateResource(Class cls, String lang, String country, String template_file, String root_path)
		{
			LocalizedResourceEntry[] resources = getLocalizedResources(cls);
			
			if (resources == null) {
				return false;
			}
			
			try
			{
				String java_home = System.getProperty("java.home");
				String filesep = System.getProperty("file.separator");
				
				
				InputStream is = new BufferedInputStream(new FileInputStream(template_file));
				Properties resource_def = new Properties(); 
				try {
					resource_def.load(is);
				}
				finally {
					is.close();
				}
				
				for(int i=0; i<resources.length; i++)
				{
					if (!resource_def.containsKey(resources[i].getName()))
					{
						System.out.println("Template file missing definition for " + resources[i].getName());
						return false;
					}
				}

				Locale locale = new Locale(lang, country);
				Locale[] locales = Locale.getAvailableLocales();
				int j;
				for(j=0; j<locales.length; j++) {
					if (locale.equals(locales[j])) break;
				}

				if (j == locales.length) {
					System.out.println("Locale <lang=" + lang + " country=" + country + " not found>");
					return false;
				}
				
				String locale_code = null; 
				
				
				if (country != null && !"".equals(country))
				{
					locale_code =  getResourceClassname(cls) + '_' + locale.getLanguage() + '_' + locale.getCountry();
				}
				else
				{
					locale_code =  getResourceClassname(cls) + '_' + locale.getLanguage();
				}
				
				String filenm = null;
				
				if (root_path == null) {
					filenm = locale_code.substring(locale_code.lastIndexOf('.') + 1) + ".java";
				}
				else {
					filenm = root_path + filesep + locale_code.replace('.', '/') + ".java";
				}
				
				File ffd = new File(filenm);
				
				java.io.File pfl =  ffd.getParentFile();
				
				if (pfl != null && !pfl.exists())
				{
					pfl.mkdirs();
				}
				
				//// Reload the template as UTF-8 text (the escapes below keep the source ASCII)
				Reader ir = new InputStreamReader(new FileInputStream(template_file), StandardCharsets.UTF_8);
				resource_def.load(ir);
				ir.close();
				
				String pkg = null; 
				String cl = null; 
				
				int k = locale_code.lastIndexOf('.');
				if (k == -1) {
					cl = locale_code;
				}
				else {
					pkg = locale_code.substring(0, k);
					cl = locale_code.substring(k+1);
				}
				
				System.out.println("Creating source file " + ffd.getAbsolutePath()); 
	
				PrintWriter cw =  new PrintWriter(new FileWriter(ffd));
				
				cw.println("/**");
				cw.println(" */");
				cw.println("");
				cw.println(" ////  Generated code ///// ");
				cw.println("");
				cw.println(" //\t Localized resource for class");
				cw.println(" //\t\t" + cls.getName());
				cw.println(" //\t Local :");
				cw.println(" //\t\t language : " + locale.getISO3Language() );
				cw.println(" //\t\t country: " + locale.getDisplayCountry() );
				cw.println("");
				
				if (pkg != null) {
					cw.print("package ");
					cw.print(pkg);
					cw.println(";");
					cw.println(""); 
				}
				
				cw.print("public class ");
				cw.print(cl);
				cw.println(" extends java.util.ListResourceBundle");
				cw.println("{");
				cw.println("\t\tprivate static Object[][] contents = { ");
	
				Iterator iter = resource_def.entrySet().iterator();
	
				boolean is_first = true;
				while (iter.hasNext())
				{
					if (is_first) is_first = false; else cw.println(",");
	
					Map.Entry entry = (Map.Entry)iter.next();
					String resource_key = (String)entry.getKey();
					String resource_value = (String)entry.getValue();
	
	
					// Long resource values are split into concatenated string chunks
					int max_length = 42; 
					String u_value = "";
	
					if (resource_value != null)
					{
						String trun = "\\u000";
						char[] cc = resource_value.toCharArray();
						StringBuffer uu = new StringBuffer();
		
						for(int i =0 ; i < cc.length ; i++)
						{
							String tt = Integer.toHexString(cc[i]);				
							uu.append(trun.substring(0, 6-tt.length()) ).append(tt);
						}
						
						u_value = uu.toString();		
					}
					
	
					cw.print("\t\t\t{\"");
					cw.print(resource_key);
					cw.print("\",");
	
					int L = u_value.length();
	
					if (L > max_length) {
						cw.println("");
						int pos1 = 0;
						int pos2 = pos1 + max_length;
						while(pos1 < L) {
							if (pos1 != 0) { cw.println(" + "); }
							cw.print("\t\t\t\t\"" + u_value.substring(pos1, pos2 < L ? pos2 : L) + "\"");
							pos1 = pos2;
							pos2 = pos2 + max_length;
						}
					}
					else {
						cw.print("\"" + u_value + "\"");
					}
	
					cw.print("}");
				}
				cw.println("");
				cw.println("\t\t};");
				cw.println("");
				cw.println("");
				cw.println("\tprotected Object[][] getContents()");
				cw.println("\t{ return contents; }");
				cw.println("} // class ");
	
				cw.flush();
				cw.close();
				
				return true;
			}
			catch(Exception ex)
			{
				System.out.println("failed: " + ex);
				ex.printStackTrace(); 
			}
			
			return false;
		} //generateResource()
		
		
	} // class ResourceGenerator
	
}
