/*
 * Stores files in one folder under external storage, which is created when the helper is
 * constructed. Every name-based method resolves its name through readAsFile, so all names are
 * relative to that folder. Writes overwrite the target with a buffered copy loop, and delete,
 * deleteAll and rename act only inside the folder.
 */
package utils.file;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper implements IFile {

	/**
	 * 文件夹
	 */
	private File folder;

	/**
	 * 创建文件夹 第一个参数是 directory目录，第二个参数是 对应的目录下需要创建的 子目录。
	 * @param dir
	 * @param sub
	 */
	public FileHelper(String dir, String sub) {
		// For dir "a" and sub "b" this gives <external>/a/b, and mkdirs creates both levels if
		// they are missing.
		File fold = new File(Environment.getExternalStorageDirectory(), dir);
		folder = new File(fold,sub);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	@Override
	public boolean exsits(String fileName) {
		File file = readAsFile(fileName);
		return file.exists();
	}

	@Override
	public File readAsFile(String fileName) {
		// Names are not checked, so "x/y.png" points to folder/x/y.png.
		File file = new File(folder.toString() + File.separator + fileName);
		return file;
	}

	@Override
	public InputStream readAsInputStream(String fileName) throws IOException {
		File file = readAsFile(fileName);
		return new FileInputStream(file);
	}

	@Override
	public void writeTo(String fileName, InputStream stream) {
		File file = readAsFile(fileName);
		// FileOutputStream truncates an existing file, and try-with-resources closes it on every
		// exit; the caller keeps ownership of the source stream.
		try (BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file))) {
			BufferedInputStream bis = new BufferedInputStream(stream);
			byte[] b = new byte[1024 * 2];
			int len = -1;
			// Copies in 2048-byte chunks until read returns -1, so a 5000-byte source takes reads
			// of 2048, 2048 and 904.
			while ((len = bis.read(b)) != -1) {
				out.write(b, 0, len);
				out.flush();
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			Log.d("file", "not found"+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("file", "io"+e.getMessage());
			e.printStackTrace();
			// FileNotFoundException is caught first and leaves the file alone; other IO errors
			// delete the partly written file.
			file.delete();
		}
	}

	@Override
	public void writeTo(String fileName, byte[] bytes) {
		ByteArrayInputStream is = new ByteArrayInputStream(bytes);
		writeTo(fileName, is);
	}

	@Override
	public void delete(String fileName) {
		File file = readAsFile(fileName);
		file.delete();
	}

	@Override
	public void deleteAll() {
		// 获得当前缓存路径下所有的文件名数组,然后遍历删除掉
		String[] files = folder.list();
		// list returns null when the folder is missing or is not a directory. Only top-level
		// entries are removed, and non-empty subfolders stay because File.delete removes only
		// empty directories.
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				File f = new File(folder, files[i]);
				f.delete();
			}
	}

	@Override
	public String getDirPath() {
		return folder.getAbsolutePath();
	}

	@Override
	public void rename(String oldName, String newName) {
		File file = readAsFile(oldName);
		// The new name resolves in the same folder as the old one.
		file.renameTo(new File(getDirPath() + File.separator + newName));
	}

}
