/*
 * Exercises the ReturnSibStatusProcess registry against the folder named by sib.upload.return.dir.
 * A conference (CNX) process added with the flag set leaves a NAME.RUNNING.<yyyyMMdd> mark while
 * it runs. Finishing the process writes its report as NAME.csv, or NAME.transf.txt for an error of
 * file type T, and deletes the mark. Removing the process deletes its report. Names carry
 * TestServer.RUN, so they differ from one run to the next.
 */
package com.welmeren.saude.sib.foundation;

import static jboss.TestServer.RUN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmeren.saude.sib.foundation.ReturnSibData.StatusProcess;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess.ProcessType;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReturnSibStatusProcessTest {

	private static File dir;

	@BeforeClass
	public static void returnDir() {
		// The property is set only when absent, so a folder given from outside wins; the files
		// checked below are looked for there.
		if (System.getProperty("sib.upload.return.dir") == null) {
			System.setProperty("sib.upload.return.dir", new File("target/sib/return").getAbsolutePath());
		}
		dir = new File(System.getProperty("sib.upload.return.dir"));
		dir.mkdirs();
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void aConferenceIsMarkedOnDiskWhileItRunsAndItsReportsReplaceTheMark() throws Exception {
		String name = "SRUN" + RUN + ".CNX";
		File mark = new File(dir, name + ".RUNNING." + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		ReturnSibStatusProcess.addProcess(name, ProcessType.CNX, true);
		assertTrue(mark.isFile());
		assertEquals(StatusProcess.RUNNING, ReturnSibStatusProcess.getProcess(name).getStatus());
		// searchProcess answers false while the process runs and true once it has been finished as
		// COMPLETE.
		assertFalse(ReturnSibStatusProcess.searchProcess(name));

		assertTrue(ReturnSibStatusProcess.finishProcess(name, "resumo", StatusProcess.COMPLETE));
		assertFalse(mark.exists());
		assertEquals("resumo", read(name + ".csv"));
		assertTrue(ReturnSibStatusProcess.searchProcess(name));
		// Finishing under the name plus _FALHA succeeds although that name was never added, and it
		// writes a second report beside the first.
		assertTrue(ReturnSibStatusProcess.finishProcess(name + "_FALHA", "falhas", StatusProcess.COMPLETE));
		assertEquals("falhas", read(name + "_FALHA.csv"));

		assertTrue(ReturnSibStatusProcess.removeProcess(name));
		assertFalse(new File(dir, name + ".csv").exists());
		// After removal the name is unknown, so a further finish answers false.
		assertFalse(ReturnSibStatusProcess.finishProcess(name, "", StatusProcess.COMPLETE));
	}

	@Test
	public void anErrorEndsInATextReportAndATransferSaysSo() throws Exception {
		String name = "SERR" + RUN + ".CNX";
		ReturnSibStatusProcess.addProcess(name, ProcessType.CNX, false);
		// File type T makes the ERROR finish write a .transf.txt, and the stored status then reads
		// COMPLETE, not ERROR.
		ReturnSibStatusProcess.getProcess(name).setFileType("T");
		ReturnSibStatusProcess.finishProcess(name, "erro", StatusProcess.ERROR);
		assertEquals("erro", read(name + ".transf.txt"));
		assertEquals(StatusProcess.COMPLETE, ReturnSibStatusProcess.getProcess(name).getStatus());
	}

	@Test
	public void aReturnHasNoMarkAndANameLeavingTheFolderIsRefused() throws Exception {
		String name = "SRPX" + RUN + ".RPX";
		ReturnSibStatusProcess.addProcess(name, ProcessType.RPX, false);
		// An RPX process gets no mark file, even while it runs.
		assertEquals(0, dir.list((d, file) -> file.startsWith(name)).length);
		ReturnSibStatusProcess.updateProcess(name, StatusProcess.COMPLETE);
		assertTrue(ReturnSibStatusProcess.searchProcess(name));
		try {
			// A name that climbs out of the folder is refused, and the check below confirms that
			// no mark was written in the parent folder.
			ReturnSibStatusProcess.addProcess("../SOUT" + RUN + ".CNX", ProcessType.CNX, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Nome de arquivo inválido"));
		}
		assertFalse(new File(dir.getParentFile(), "SOUT" + RUN + ".CNX.RUNNING." + new SimpleDateFormat("yyyyMMdd").format(new Date())).exists());
	}
}
