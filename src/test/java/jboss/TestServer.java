package jboss;

import static org.junit.Assert.assertTrue;

import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The server of the test run, started once, and what the tests do around it.
 */
public class TestServer {

	public static SibConnectorLocal facade(String connector) throws Exception {
		System.setProperty("sib.connector", connector);
		return (SibConnectorLocal) SibServer.start().getContext().lookup("java:global/" + SibServer.MODULE + "/ejb/SibConnectorLocal");
	}

	/** Runs the statement on the server's database; a query answers its rows. */
	public static List<Object[]> sql(String sql, Object... parameters) throws Exception {
		try (Connection conn = DriverManager.getConnection(SibServer.DATABASE_URL, "sa", "");
				PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			List<Object[]> rows = new ArrayList<Object[]>();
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
		Thread.sleep(500);
		return file;
	}
}
