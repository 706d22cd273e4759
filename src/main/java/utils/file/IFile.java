package utils.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Operations take bare file names rather than paths. FileHelper resolves each one inside the
 * directory that getDirPath returns, and both writeTo forms replace existing content.
 */
public interface IFile {

	/**
	 * 文件是否存在
	 * 
	 * @return
	 */
	public boolean exsits(String fileName);

	/**
	 * 返回文件的file
	 * 
	 * @return
	 */
	public File readAsFile(String fileName);

	/**
	 * 以输入流的方式返回文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public InputStream readAsInputStream(String fileName) throws IOException;

	/**
	 * 覆盖写入fileName
	 * 
	 * @param fileName
	 * @param stream
	 */
	public void writeTo(String fileName, InputStream stream);

	/**
	 * 覆盖写入fileName
	 * 
	 * @param fileName
	 * @param bytes
	 */
	public void writeTo(String fileName, byte[] bytes);

	/**
	 * 删除fileName 文件
	 * 
	 * @param fileName
	 */
	public void delete(String fileName);

	/**
	 * 清空文件夹里的所有东西
	 */
	public void deleteAll();

	/**
	 * 
	 * 返回目录路径
	 * 
	 * @return
	 */
	public String getDirPath();

	/**
	 * 重命名
	 * 
	 * @param oldName
	 * @param newName
	 */
	public void rename(String oldName, String newName);

}
