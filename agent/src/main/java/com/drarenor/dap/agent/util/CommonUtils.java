package com.drarenor.dap.agent.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CommonUtils {
	
	
	public static byte[] loadFromURI (String URI) throws IOException{
		String filePath = URI.replace("file:///", "");

		File file = new File(filePath);
		// The buffer is sized from the file length, and readFully fills it completely or throws
		// EOFException if fewer bytes arrive.
		byte[] contents = new byte[(int)file.length()];    

		try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
			dis.readFully(contents);
		}
		return contents;
	}

	public static String convertFileNameToQualifiedName(List<String> rootPathList, String fileName) {
		String className = fileName.replace("file:///", "").replace("\\", "/");

		for (String classPathRoot : rootPathList) {
			String classPathRootIgnoreSlash = classPathRoot.replace("\\", "/") + "/";
			className = className.replace(classPathRootIgnoreSlash, "");
		}

		className = className.replace("/", ".").replace(".class", "");
		return className;
	}


	public static String[] convertFileNameToModuleNameAndQualifiedName(List<String> rootPathList, String fileName) {
		String[] result = new String[2];
		String tmpClassName = fileName.replace("file:///", "").replace("\\", "/");

		for (String classPathRoot : rootPathList) {
			String classPathRootIgnoreSlash = classPathRoot.replace("\\", "/") + "/";
			tmpClassName = tmpClassName.replace(classPathRootIgnoreSlash, "");
		}

		tmpClassName = tmpClassName.replace("/", ".").replace(".class", "");

		// the first segment is the module name, the rest is the qualified class name
		int firstDotIndex = tmpClassName.indexOf(".");

		// If no dot remains, indexOf gives -1 and substring throws; for example, "mod/pkg/C.class"
		// left after the root yields "mod" and "pkg.C".
		result[0] = tmpClassName.substring(0, firstDotIndex);
		result[1] = tmpClassName.substring(firstDotIndex + 1,
				tmpClassName.length());

		return result;
	}
}
