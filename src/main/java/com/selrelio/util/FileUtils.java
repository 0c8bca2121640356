/*
 * Checks whether a path names an existing file or directory on disk.
 */
package com.selrelio.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 路径为空或文件不存在时返回 false */
	public static boolean isFileExist(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}
}
