/*
 * Checks the static SibStatusProcess registry. Adding a name blocks other names that share its SIB
 * prefix and yyyyMM period until a name with that prefix is removed. addControlNumber keeps the
 * latest number for each period.
 */
package com.welmeren.saude.sib.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SibStatusProcessTest {

	@Test
	public void oneProcessRunsPerPeriodOfTheZipName() {
		assertTrue(SibStatusProcess.addProcess("SIB199901"));
		assertFalse(SibStatusProcess.addProcess("SIB19990115_OUTRO"));
		// A longer name with the same prefix frees the period that SIB199901 holds.
		assertTrue(SibStatusProcess.removeProcess("SIB199901999"));
		// Removing a second time answers false, because the period is already free.
		assertFalse(SibStatusProcess.removeProcess("SIB199901"));
		assertTrue(SibStatusProcess.addProcess("SIB199902"));
		assertTrue(SibStatusProcess.removeProcess("SIB199902"));
	}

	@Test
	public void theLastControlNumberOfAPeriodIsKept() {
		SibStatusProcess.addControlNumber("199901", 7);
		// The second number replaces the first for the same period.
		SibStatusProcess.addControlNumber("199901", 8);
		assertEquals(Integer.valueOf(8), SibStatusProcess.controlNumbers.get("199901"));
	}
}
