/*
 * Copies text files and edits them line by line, always reading and writing with ISO-8859-1, which
 * maps every byte to one char, so reading never fails on any byte content.
 */
package mellano.uamsimpl.shared.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Line-wise edits of text files.
 */
public class AccessFileHelper {

	private static final Charset CS = Charset.forName("ISO-8859-1");

	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Replaces every line equal to oldLine (ignoring surrounding blanks) with newLine.
	 */
	public static void replaceLine(File file, String oldLine, String newLine) throws IOException {
		// The whole file is read into memory and then rewritten in full, so the memory used grows
		// with the file size.
		List lines = Files.readAllLines(file.toPath(), CS);
		for (int i = 0; i < lines.size(); i++) {
			if (((String) lines.get(i)).trim().equals(oldLine.trim()))
				lines.set(i, newLine);
		}
		// Files.write truncates the file and ends each line with the platform line separator, so
		// the original line endings are not kept.
		Files.write(file.toPath(), lines, CS);
	}

	public static void appendLine(File file, String line) throws IOException {
		// CREATE with APPEND makes the file if it is missing and otherwise adds the line, plus a
		// line separator, at its end.
		Files.write(file.toPath(), java.util.Collections.singletonList(line), CS,
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
