/*
 * Extends the ERP batch with five lists of assembled SIB messages, one per movement kind:
 * inclusion, rectification, contract change, cancelation and reactivation.
 */
package com.welmeren.saude.sib.foundation;

import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.util.ArrayList;
import java.util.List;

/**
 * Lote do ERP com os seus movimentos já montados como mensagens SIB, por tipo de movimento.
 */
public class SibBatchMessage extends SibBatch {

	private static final long serialVersionUID = 1L;

	/**
	 * Each list starts empty with the object and has no setter, and its getter hands out this same
	 * list, so callers fill the batch by adding to what the getter returns.
	 */
	private List<MensagemSIB> inclusionMessages = new ArrayList<MensagemSIB>();
	private List<MensagemSIB> rectificationMessages = new ArrayList<MensagemSIB>();
	private List<MensagemSIB> contractMessages = new ArrayList<MensagemSIB>();
	private List<MensagemSIB> cancelationMessages = new ArrayList<MensagemSIB>();
	private List<MensagemSIB> reactivationMessages = new ArrayList<MensagemSIB>();

	public List<MensagemSIB> getInclusionMessages() {
		return inclusionMessages;
	}
	public List<MensagemSIB> getRectificationMessages() {
		return rectificationMessages;
	}
	public List<MensagemSIB> getContractMessages() {
		return contractMessages;
	}
	public List<MensagemSIB> getCancelationMessages() {
		return cancelationMessages;
	}
	public List<MensagemSIB> getReactivationMessages() {
		return reactivationMessages;
	}
}
