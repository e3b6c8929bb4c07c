package common;

import java.io.File;

/**
 * Splits a file path into its parent folder and its name without extension, e.g. "/a/b/c.hbr"
 * gives "/a/b" and "c".
 */
public class FileInfo {
	private final File file;

	public FileInfo(String path) {
		file = new File(path);
	}

	public String getParentPath() {
		return file.getParent();
	}

	public String getBaseName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
