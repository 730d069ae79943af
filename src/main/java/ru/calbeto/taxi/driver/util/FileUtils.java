/*
 * Static file helpers over two storage areas. Methods taking dir and name resolve their path
 * through fileIn, where an empty dir means the external storage root; methods taking a Context use
 * the app's private files. Writes create missing parent folders and replace the old file. Reads
 * return the whole content or null. Every stream is closed through close, which swallows close
 * errors.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Работа с файлами: внутреннее хранилище приложения и карта памяти.
 */
public final class FileUtils {

	/** Файл, в который камера пишет снимок (один на всё приложение). */
	public static String photoPath = getRootPath() + "/taxidriver/photo.jpg";
	/**
	 * Both aliases copy photoPath's value once, when the class loads; assigning photoPath later
	 * does not change them.
	 */
	public static String cameraPhotoPath = photoPath;
	public static String cameraImagePath = photoPath;

	/** Корень карты памяти, "" если её нет. */
	public static String getRootPath() {
		File root = Environment.getExternalStorageDirectory();
		// Read on every call, so later paths see a storage change while the photo paths fixed at
		// class load do not.
		return root == null ? "" : root.getAbsolutePath();
	}

	public static String getExternalPath() {
		return getRootPath();
	}

	public static String getDefaultFolder() {
		return getRootPath();
	}

	private static File fileIn(String dir, String name) {
		// A null or empty dir means the storage root. name is added as a child either way, so a
		// name containing slashes reaches into subfolders.
		if (dir == null || dir.length() == 0)
			return new File(getRootPath(), name);
		return new File(dir, name);
	}

	public static boolean fileExists(String dir, String name) {
		return fileIn(dir, name).exists();
	}

	public static boolean exists(String dir, String name) {
		return fileExists(dir, name);
	}

	/**
	 * Пишет data в файл name папки dir (пустая папка - корень карты памяти), заменяя прежний.
	 */
	public static boolean writeFile(String dir, String name, byte[] data) {
		OutputStream out = null;
		try {
			File file = fileIn(dir, name);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(file);
			// data must not be null; a null array throws inside the try, and the method returns
			// false.
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка записи файла " + name, e);
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean save(String dir, String name, byte[] data) {
		return writeFile(dir, name, data);
	}

	/**
	 * Содержимое файла name папки dir, null если его нет или он не читается.
	 */
	public static byte[] readFile(String dir, String name) {
		File file = fileIn(dir, name);
		// A missing file returns null without logging; only read failures are logged.
		if (!file.exists())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readAll(in);
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка чтения файла " + name, e);
			return null;
		} finally {
			close(in);
		}
	}

	/** Пишет data в личный файл приложения name. */
	public static boolean writeFile(Context context, String name, byte[] data) {
		OutputStream out = null;
		try {
			// MODE_PRIVATE replaces an existing file of that name instead of appending to it.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка записи файла " + name, e);
			return false;
		} finally {
			close(out);
		}
	}

	/** Поток чтения личного файла приложения name; бросает исключение, если файла нет. */
	public static InputStream readFile(Context context, String name) throws IOException {
		// The caller owns the returned stream and must close it.
		return context.openFileInput(name);
	}

	public static boolean deleteFile(Context context, String name) {
		return context.deleteFile(name);
	}

	/** Удаляет все файлы папки (вложенные папки - вместе с содержимым); саму папку оставляет. */
	public static void clearDirectory(String dir) {
		File directory = new File(dir);
		File[] files = directory.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			// Subfolders are emptied first because File.delete removes only empty directories.
			if (files[i].isDirectory())
				clearDirectory(files[i].getAbsolutePath());
			files[i].delete();
		}
	}

	/**
	 * Файлы (File) папки path, отсортированные по имени: папки, если foldersOnly, иначе всё,
	 * что пропускает filter (null - без отбора). null, если папку нельзя прочитать.
	 */
	public static Vector listFiles(String path, boolean foldersOnly, FilenameFilter filter) {
		// An empty path lists from the filesystem root.
		File directory = new File(FormatUtils.isEmptyString(path) ? "/" : path);
		File[] files = filter == null ? directory.listFiles() : directory.listFiles(filter);
		if (files == null)
			return null;
		// Paths in one folder share the same prefix, so sorting File objects orders them by name,
		// case-sensitively on Android.
		Arrays.sort(files);
		Vector result = new Vector();
		for (int i = 0; i < files.length; i++) {
			// The filter is applied first, so with foldersOnly a folder must also pass the filter
			// to be kept.
			if (foldersOnly && !files[i].isDirectory())
				continue;
			result.addElement(files[i]);
		}
		return result;
	}

	/** Имена (String) файлов папки path, без вложенных папок; null, если папку нельзя прочитать. */
	public static Vector listFiles(String path) {
		Vector files = listFiles(path, false, null);
		if (files == null)
			return null;
		Vector names = new Vector();
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.elementAt(i);
			if (file.isFile())
				names.addElement(file.getName());
		}
		return names;
	}

	/** Имена (String) папок в корне карты памяти. */
	public static Vector listFolders() {
		Vector folders = listFiles(getRootPath(), true, null);
		Vector names = new Vector();
		// Unlike listFiles, an unreadable root gives an empty Vector, not null.
		if (folders == null)
			return names;
		for (int i = 0; i < folders.size(); i++)
			names.addElement(((File) folders.elementAt(i)).getName());
		return names;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Copies in 4096-byte chunks until read returns -1; the whole content is held in memory.
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toByteArray();
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
