/*
 * Runs the schema generator's main with no arguments while standard output is captured, then
 * checks that both the printed text and the written file contain the SIB_CONFERENCIA table
 * creation.
 */
package com.melratro.foundationws.database.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class SchemaGeneratorTest {

	@Test
	public void printsAndWritesTheSqlServerDdlOfSibConferencia() throws Exception {
		// its users run it where c:/temp exists; here that path is relative to the working folder
		File dir = new File("c:/temp");
		File ddl = new File(dir, "ddl_sqlserver_1_.sql");
		dir.mkdirs();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SchemaGenerator.main(new String[0]);
			assertTrue(printed.toString(), printed.toString().contains("create table SIB_CONFERENCIA"));
			assertTrue(new String(Files.readAllBytes(ddl.toPath())).contains("create table SIB_CONFERENCIA"));
		} finally {
			System.setOut(out);
			ddl.delete();
			dir.delete();
			// delete fails quietly on a folder that still holds files, so this only removes
			// folders the run left empty, including a parent mkdirs may have made.
			dir.getParentFile().delete();
		}
	}
}
