package mellano.uamstools.eclipse;

public class UamsCommCompiler
{
	/**
	 * Replaces the last argument, a path to a source, with its root directory and appends the
	 * dotted class name.
	 */
	public static void main(String[] args) throws Exception
	{
		String filePathWithClass = args[args.length-1];
		String filePath = filePathWithClass.substring(0, filePathWithClass.indexOf("mellano") - 1);
		
		args[args.length-1] = filePath;
		
		String className = filePathWithClass.substring(filePathWithClass.indexOf("mellano"));
		className = className.replaceAll("[\\\\/]", "\\.");
		className = className.replaceAll("\\.java", "");						
		String[] fullArgs = new String[args.length+1];
		int i=0;
		for (; i<args.length;i++)
		{
			fullArgs[i] = args[i];
		}		
		fullArgs[i] = className;		
		mellano.uamsimpl.shared.comm.generic.UamsCommCompiler.main(fullArgs);
	}
		
}
