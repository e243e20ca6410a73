// Stand-in for the GPS ERP's Progress AppServer connector library (com.welmeren.connector.progress),
// which can't be had here: only what this module calls.
package com.welmeren.connector.progress.appserver.progressdata.sib;

import com.melratro.ems.progress.ProgressBean;

import java.util.Date;

/**
 * Parameters of a SIB batch generation sent to the AppServer: the last day of the period, who
 * asked for it and when it ran. It travels in a JMS ObjectMessage.
 */
public class SibParametersProgressData extends ProgressBean {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private Date generationDate;
	private String generationUser;

	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setGenerationDate(Date generationDate) {
		this.generationDate = generationDate;
	}
	public String getGenerationUser() {
		return generationUser;
	}
	public void setGenerationUser(String generationUser) {
		this.generationUser = generationUser;
	}
}
