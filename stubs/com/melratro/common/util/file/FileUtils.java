// Stand-in for the maker's utility library (com.melratro.common.util), which can't be had: only
// what this module calls.
package com.melratro.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	/**
	 * Unpacks every file of the zip straight into the folder (created if missing), under its own
	 * name without the zip's inner folders.
	 */
	public static void extract(File zipFile, File directory) throws IOException {
		directory.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (!entry.isDirectory()) {
					Files.copy(zip, new File(directory, new File(entry.getName()).getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Packs the files into the zip "directory/zipName" (".zip" is added when the name lacks it),
	 * replacing a zip of that name; the files themselves stay where they are.
	 */
	public static void zipFiles(File[] files, String directory, String zipName) throws IOException {
		if (!zipName.toLowerCase().endsWith(".zip")) {
			zipName = zipName.concat(".zip");
		}
		new File(directory).mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(directory, zipName)))) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * The whole file as text in the platform's charset.
	 */
	public static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A key of a properties file, read from the folder or, with a null folder, from the classpath.
	 */
	public static String getValueOfFileProperties(String directory, String fileName, String key) throws IOException {
		InputStream in = directory == null ? FileUtils.class.getClassLoader().getResourceAsStream(fileName)
				: new FileInputStream(new File(directory, fileName));
		if (in == null) {
			throw new IOException("Arquivo " + fileName + " não encontrado.");
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties.getProperty(key);
	}

	/**
	 * Writes the bytes as "directory/fileName", creating the folder if missing.
	 */
	public static void saveFileInHardDisk(byte[] content, String directory, String fileName) throws IOException {
		new File(directory).mkdirs();
		Files.write(new File(directory, fileName).toPath(), content);
	}
}
