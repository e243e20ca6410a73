// Stand-in for the ANS TISS/SIB components (br.gov.ans), which can't be had here: only what this
// module calls.
package br.gov.ans.tiss.nucleo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of tiss.ini, a key=value file whose path is the system property "tiss.ini"
 * (default: tiss.ini in the working folder). It is read again when the path or the file changes.
 */
public class BolsaPropriedadesTiss {

	private static Logger log = Logger.getLogger(BolsaPropriedadesTiss.class);
	private static BolsaPropriedadesTiss instance = null;

	private Properties properties = new Properties();
	private File file;
	private long lastModified;

	public static synchronized BolsaPropriedadesTiss getInstance() {
		File file = new File(System.getProperty("tiss.ini", "tiss.ini"));
		if (instance == null || !instance.file.equals(file) || instance.lastModified != file.lastModified()) {
			instance = new BolsaPropriedadesTiss(file);
		}
		return instance;
	}

	private BolsaPropriedadesTiss(File file) {
		this.file = file;
		this.lastModified = file.lastModified();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			log.error("Não foi possível ler " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
