/*
 * Local EJB contract for starting and stopping the conference timer, with the JNDI name the bean
 * binds under.
 */
package com.welmeren.saude.sib.business.timer;

import java.io.Serializable;

import javax.ejb.Local;

@Local
public abstract interface ConferenceFilesLocal {
	
	public static final String JNDI_NAME = "ejb/ConferenceFilesLocal";
	
	public abstract void startTimer(Serializable info) throws Exception;
	
	public abstract void stopTimer(Serializable info) throws Exception;
	
}
