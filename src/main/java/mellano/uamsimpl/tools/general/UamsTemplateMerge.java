/*
 * Builds one merged template from a tree of template directories on the classpath. Each directory
 * may hold uams.config, whose values name further templates, plus uams.properties and
 * uams.modules. merge walks the tree depth first and loads included templates before the including
 * one, so the including template's own entries overwrite theirs in two shared Properties objects.
 * main then sorts both by key, and save writes them out as properties files, escaping keys and
 * values through saveConvert and toHex.
 */
package mellano.uamsimpl.tools.general;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Creates complex template
 * Load simple template uams.config file and recursively load other templates
 * using its uams.config files
 */
public class UamsTemplateMerge {
  private static final String specialSaveChars = "=: \t\r\n\f#!";
  private static final char[] hexDigit = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
  /**
   * All template files are resolved as resources of this class's loader, so template paths are
   * relative to the classpath.
   */
  private static ClassLoader CLASS_LOADER = UamsTemplateMerge.class.getClassLoader();

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
        System.out.println("Usage: java " + UamsTemplateMerge.class.getName() + " <template> <path>");
        System.exit(1);
    }

    System.out.println("Merging " + args[0] + " into " + args[1]);
    Properties modules = new Properties();
    Properties props = new Properties();
    // modules and props are filled across the whole recursion; a key set by several templates
    // keeps the value loaded last.
    merge(args[0], modules, props);

    // Sort properties
    TreeMap sortedModules = new TreeMap(modules);
    TreeMap sortedProps = new TreeMap(props);
    save(args[1] + "/uams.merged.properties", "### Merged template: " + args[0] + "\n", sortedProps);
    save(args[1] + "/uams.merged.modules", "### Merged template: " + args[0] + "\n", sortedModules);

    System.out.println("Complete");
  }

  private static void merge(String tmpl, Properties modules, Properties props) throws IOException {
    // The templates are kept in the order uams.config lists them, so a later one overrides an
    // earlier one.
    final Map listed = new LinkedHashMap();
    // Properties.load stores entries through put, so this override records each uams.config entry
    // in listed as it is read. Only the values, which are template paths, are used; the keys are
    // ignored.
    Properties config = new Properties() {
      public synchronized Object put(Object key, Object value) {
        listed.put(key, value);
        return super.put(key, value);
      }
    };
    
    load(tmpl, "uams.config", config);
    for (Iterator i=listed.values().iterator(); i.hasNext(); ) {
      String t = (String)i.next();
      merge(t, modules, props);
    }

    load(tmpl, "uams.properties", props);
    load(tmpl, "uams.modules", modules);
  }

  private static void load(String tmplPath, String propsFile, Properties props) throws IOException {
    // A template that lacks this file is skipped without error.
    URL url = CLASS_LOADER.getResource(tmplPath + "/" + propsFile);
    if (url != null) {
      InputStream in = url.openStream();
      try {
        props.load(in);
      } finally {
        in.close();
      }
    }
  }

  private static void save(String outFile, String comment, Map props) throws IOException {
    FileOutputStream out = new FileOutputStream(outFile);
    // Written in ISO-8859-1; saveConvert escapes anything outside printable ASCII, so
    // Properties.load can read the file back.
    BufferedWriter awriter = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));

    if (comment != null) {
      awriter.write("#" + comment);
      awriter.newLine();
    }

    for (Iterator keys = props.keySet().iterator(); keys.hasNext(); ) {
      String key = (String)keys.next();
      String val = (String)props.get(key);
      key = saveConvert(key, true);
      val = saveConvert(val, false);
      awriter.write(key + "=" + val);
      awriter.newLine();
    }

    awriter.flush();
    out.close();
  }

  /*
   * Converts unicodes to encoded &#92;uxxxx and escapes
   * special characters with a preceding slash
   */
  private static String saveConvert(String theString,
          boolean escapeSpace) {
    int len = theString.length();
    StringBuffer outBuffer = new StringBuffer(len*2);

    for(int x=0; x<len; x++) {
      char aChar = theString.charAt(x);
      switch(aChar) {
        case ' ':
          // Keys escape every space, while values escape only a leading one, which Properties.load
          // would otherwise strip.
          if (x == 0 || escapeSpace)
            outBuffer.append('\\');
          outBuffer.append(' ');
          break;
        case '\\':outBuffer.append('\\'); outBuffer.append('\\');
          break;
        case '\t':outBuffer.append('\\'); outBuffer.append('t');
          break;
        case '\n':outBuffer.append('\\'); outBuffer.append('n');
          break;
        case '\r':outBuffer.append('\\'); outBuffer.append('r');
          break;
        case '\f':outBuffer.append('\\'); outBuffer.append('f');
          break;
        default:
          // Characters outside printable ASCII become a u escape of four hex digits, one per
          // nibble; for example, 0xE9 yields 0, 0, E, 9.
          if ((aChar < 0x0020) || (aChar > 0x007e)) {
            outBuffer.append('\\');
            outBuffer.append('u');
            outBuffer.append(toHex((aChar >> 12) & 0xF));
            outBuffer.append(toHex((aChar >>  8) & 0xF));
            outBuffer.append(toHex((aChar >>  4) & 0xF));
            outBuffer.append(toHex( aChar        & 0xF));
          } else {
            // The remaining characters =, :, # and ! get a backslash so they are not read as
            // separators or comment markers.
            if (specialSaveChars.indexOf(aChar) != -1)
              outBuffer.append('\\');
            outBuffer.append(aChar);
          }
        }
      }
    return outBuffer.toString();
  }

  /**
   * Convert a nibble to a hex character
   * @param nibble the nibble to convert.
   */
  private static char toHex(int nibble) {
    // Masks to the low four bits before indexing, so 11 gives B and 27 also gives B.
    return hexDigit[(nibble & 0xF)];
  }
}
