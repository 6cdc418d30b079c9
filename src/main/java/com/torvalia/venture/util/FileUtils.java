package com.torvalia.venture.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
	/**
	 * Every name passed to the methods below is joined straight onto this root path.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory() + "/";

	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtils() {
		// Each new instance reads the root again. The static methods use whatever value was read
		// last.
		SDPATH = Environment.getExternalStorageDirectory() + "/";// 获得SD卡根目录路径
	}

	/**
	 * 方法描述：createDir方法 创建文件夹（在SD卡中）
	 * 
	 * @param dirName
	 *            文件夹名称
	 * @return File
	 */
	public static File createDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		Log.i("patg", SDPATH + dirName);
		// The result of mkdirs is not checked, so an existing directory and one that could not be
		// made both return a File.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 方法描述：createFile方法 创建文件 (在SD卡中)
	 * 
	 * @param fileName
	 *            文件名称 需要加扩展名
	 * @return File
	 */
	public static File createFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// If the file already exists, createNewFile leaves it in place. The FileOutputStream below
		// then truncates it.
		file.createNewFile();
		return file;
	}

	/**
	 * 方法描述：isExist方法 描述判断文件是否存在
	 */
	public static boolean isExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 方法描述：writeToSDPATHFromInput方法 描述:将inputStream写入(下载的文件)指定名称的文件中
	 */
	public File writeToSDPATHFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// fileName is appended directly to path, so path must end with a separator, e.g.
			// "pics/" + "a.jpg".
			createDir(path);
			file = createFile(path + fileName);
			output = new FileOutputStream(file);// 傳入沒有建立的file會出錯
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// On failure the result is null, never a partly written file. input is not closed here;
		// the caller owns it.
		return file;
	}

	/**
	 * A null reader is ignored and an IOException on close is swallowed, as in the overloads
	 * below.
	 */
	public static void close(Reader reader) {

		if (reader != null) {

			try {
				reader.close();
			} catch (IOException ex) {

			}

		}

	}



	public static void close(Writer writer) {

		if (writer != null) {

			try {
				writer.close();
			} catch (IOException ex) {

			}

		}

	}



	public static void close(InputStream inputStream) {

		if (inputStream != null) {

			try {
				inputStream.close();
			} catch (IOException ex) {

			}

		}

	}



	public static void close(OutputStream outputStream) {

		if (outputStream != null) {

			try {
				outputStream.close();
			} catch (IOException ex) {

			}

		}

	}
	public static String createFileName(){
		Date date = new Date(System.currentTimeMillis());
		// Names have one-second resolution, so two calls within the same second give the same
		// name, e.g. IMG_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return format.format(date)+".jpg";
		
	}
}
