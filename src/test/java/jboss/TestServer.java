package jboss;

import static org.junit.Assert.assertTrue;

import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess.ProcessType;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server of the test run, started once, and what the tests do around it.
 */
public class TestServer {

	/** Names of this run: the return registry matches names by containment and outlives a run. */
	public static final String RUN = new SimpleDateFormat("HHmmssSSS").format(new Date());
	/**
	 * Made on the first call to file and shared by the whole run; read passes its path, so file
	 * must be called before read.
	 */
	private static File upload = null;

	public static SibConnectorLocal facade(String connector) throws Exception {
		System.setProperty("sib.connector", connector);
		return (SibConnectorLocal) SibServer.start().getContext().lookup("java:global/" + SibServer.MODULE + "/ejb/SibConnectorLocal");
	}

	/** Runs the statement on the server's database; a query answers its rows. */
	public static List<Object[]> sql(String sql, Object... parameters) throws Exception {
		// Each call opens its own connection; parameters are bound in order from index 1.
		try (Connection conn = DriverManager.getConnection(SibServer.DATABASE_URL, "sa", "");
				PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			// Only a query answers rows; any other statement gives an empty list.
			if (statement.execute()) {
				ResultSet rs = statement.getResultSet();
				while (rs.next()) {
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}

	/** Waits up to 30 s for the file, as a background job writes it. */
	public static File waitFor(File file) throws Exception {
		for (int i = 0; i < 300 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(file + " was not written", file.exists());
		// The file exists as soon as the writer creates it, so the pause lets the writing end
		// before it is read.
		Thread.sleep(500);
		return file;
	}

	/** Lays a test file of src/test/resources/sib in the upload folder under the name, with one text replaced. */
	public static File file(String resource, String name, String from, String to) throws Exception {
		if (upload == null) {
			upload = Files.createTempDirectory("upload").toFile();
		}
		// Read and written as ISO-8859-1 so every byte comes back as it was.
		String xml = new String(Files.readAllBytes(new File("src/test/resources/sib/" + resource).toPath()), "ISO-8859-1");
		File file = new File(upload, name);
		Files.write(file.toPath(), xml.replace(from, to).getBytes("ISO-8859-1"));
		return file;
	}

	/** Registers the uploaded file and asks for it to be read, as the front end does. */
	public static void read(SibConnectorLocal sib, String name, ProcessType type) throws Exception {
		ReturnSibStatusProcess.addProcess(name, type, false);
		// The first date gives the period and the second the movement period, 201503 both.
		sib.createJMSProcessResult(upload.getPath(), name, "07/03/2015", "01/03/2015");
	}

	/** Waits for the report of that name in the return folder and answers its text. */
	public static String report(String name) throws Exception {
		File file = waitFor(new File(System.getProperty("sib.upload.return.dir"), name));
		// Reports are read as UTF-8, unlike the ISO-8859-1 inputs.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
