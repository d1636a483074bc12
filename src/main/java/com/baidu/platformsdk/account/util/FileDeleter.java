package com.baidu.platformsdk.account.util;

import java.io.File;

/**
 * Deletes files and directory trees; every method returns false rather than throwing when the path
 * is missing.
 */
public class FileDeleter {

	/**
	 * 删除单个文件或目录
	 * 
	 * @param sPath
	 *            被删除文件或目录的路径
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean deletePath(String sPath) {
		File file = new File(sPath);

		if (!file.exists()) {
			return false;
		}

		if (file.isFile()) {
			return deleteFile(sPath);
		} else {
			return deleteDirectory(sPath);
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false true if and only if the
	 *         file was deleted; false otherwise
	 */
	public static boolean deleteFile(String sPath) {
		File file = new File(sPath);

		// 路径存在且为文件则进行删除
		if (file.exists() && file.isFile()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}

		File dirFile = new File(sPath);

		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		boolean flag = true;

		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();

		// Stops at the first failure, so a partly deleted tree can be left behind.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				// Each entry is deleted through its absolute path, so nested directories recurse
				// with full paths.
				flag = deleteFile(files[i].getAbsolutePath());

				// 如果删除文件失败，则跳出循环
				if (!flag)
					break;
			} else if (files[i].isDirectory()) {
				flag = deleteDirectory(files[i].getAbsolutePath());
				// 如果删除子目录失败，则跳出循环
				if (!flag)
					break;
			}
		}

		if (!flag)
			return false;

		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

}
