// Stand-in for the GPS ERP's Progress AppServer connector library (com.welmeren.connector.progress),
// which can't be had here. The ERP's side is kept in memory, for the whole JVM: the movements waiting
// to go out, the batches it generated and what the module sent it. It answers from that state.
package com.welmeren.connector.progress.appserver.connectors.sib;

import com.melratro.ems.progress.ProgressBean;
import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.assembler.v01.SibReturnEntityAssembler;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.foundation.Lists;
import com.welmeren.saude.sib.foundation.SibBatchGenerated;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SibConnectorGPS {

	public static final Integer PENDING = 1;
	public static final Integer SENT = 2;
	public static final Integer RETURNED = 3;

	// movimentos digitados no ERP e ainda fora de lote, com a data de cada um
	private static final Map<Object, Date> pendingMovements = new LinkedHashMap<Object, Date>();
	private static final List<SibBatchGenerated> batches = new ArrayList<SibBatchGenerated>();
	private static final List<SibParametersProgressData> generationRequests = new ArrayList<SibParametersProgressData>();
	private static final List<ProgressBean> conferences = new ArrayList<ProgressBean>();
	private static int lastBatchId = 0;

	/**
	 * The ERP's data entry: a movement (InsuranceUserInclusion, InsuranceUserRectification,
	 * InsuranceUserContractChange, InsuranceUserCancelation or InsuranceUserReactivation) of the
	 * given day, waiting for a batch.
	 */
	public static synchronized void addMovement(Date date, Object movement) {
		pendingMovements.put(movement, date);
	}

	/** The generation requests the module sent, oldest first. */
	public static synchronized List<SibParametersProgressData> getGenerationRequests() {
		return new ArrayList<SibParametersProgressData>(generationRequests);
	}

	/** The conference beneficiaries the module sent, oldest first. */
	public static synchronized List<ProgressBean> getConferences() {
		return new ArrayList<ProgressBean>(conferences);
	}

	/**
	 * Puts every pending movement up to the end date of the parameters into one new batch, pending
	 * send, under the month (yyyyMM) of each movement, and hands it back in lstBatch; with nothing
	 * pending no batch is made. The batch's file name ends in .SBX.
	 */
	public void generateBatch2(SibParametersProgressData parameters, List<SibBatchGenerated> lstBatch) throws SibConnectorException {
		synchronized (SibConnectorGPS.class) {
			generationRequests.add(parameters);
			SibBatchGenerated batch = new SibBatchGenerated();
			int count = 0;
			for (Iterator<Map.Entry<Object, Date>> it = pendingMovements.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Object, Date> entry = it.next();
				if (!entry.getValue().after(parameters.getEndDate())) {
					String month = new SimpleDateFormat("yyyyMM").format(entry.getValue());
					if (!batch.getMessages().containsKey(month)) {
						batch.getMessages().put(month, new Lists());
					}
					listOf(batch.getMessages().get(month), entry.getKey()).add(entry.getKey());
					it.remove();
					count++;
				}
			}
			if (count == 0) {
				return;
			}
			Date now = new Date();
			batch.setBatchId(++lastBatchId);
			batch.setfName(System.getProperty("sib.ans") + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + lastBatchId + ".SBX");
			batch.setGenerationDate(now);
			batch.setEndDate(parameters.getEndDate());
			batch.setInStatus(PENDING);
			batches.add(batch);
			lstBatch.add(batch);
		}
	}

	public List<SibBatch> getAllBatchs() {
		synchronized (SibConnectorGPS.class) {
			return new ArrayList<SibBatch>(batches);
		}
	}

	/**
	 * The batches not yet sent whose period ended by the date.
	 */
	public List<SibBatch> getBatchPendingSend(Date date) {
		synchronized (SibConnectorGPS.class) {
			List<SibBatch> result = new ArrayList<SibBatch>();
			for (SibBatchGenerated batch : batches) {
				if (PENDING.equals(batch.getInStatus()) && !batch.getEndDate().after(date)) {
					result.add(batch);
				}
			}
			return result;
		}
	}

	/**
	 * The end of the latest period batched, or null before the first batch.
	 */
	public Date getLastBatchDate() {
		synchronized (SibConnectorGPS.class) {
			Date last = null;
			for (SibBatchGenerated batch : batches) {
				if (last == null || batch.getEndDate().after(last)) {
					last = batch.getEndDate();
				}
			}
			return last;
		}
	}

	public void markBatchAsSent(Integer batchId) throws SibConnectorException {
		synchronized (SibConnectorGPS.class) {
			for (SibBatchGenerated batch : batches) {
				if (batch.getBatchId().equals(batchId) && PENDING.equals(batch.getInStatus())) {
					batch.setInStatus(SENT);
					return;
				}
			}
			throw new SibConnectorException("Lote " + batchId + " não está pendente de envio.");
		}
	}

	/**
	 * Drops the pending batch of that file (with or without .SBX); its movements wait again.
	 */
	public void deletePendingBatch(String fileName) throws SibConnectorException {
		synchronized (SibConnectorGPS.class) {
			for (Iterator<SibBatchGenerated> it = batches.iterator(); it.hasNext();) {
				SibBatchGenerated batch = it.next();
				if (batch.getfName().replace(".SBX", "").equals(fileName.replace(".SBX", "")) && PENDING.equals(batch.getInStatus())) {
					for (Lists lists : batch.getMessages().values()) {
						for (List<?> movements : allOf(lists)) {
							for (Object movement : movements) {
								pendingMovements.put(movement, batch.getEndDate());
							}
						}
					}
					it.remove();
					return;
				}
			}
			throw new SibConnectorException("Lote pendente " + fileName + " não encontrado.");
		}
	}

	/**
	 * Takes the movements of these beneficiaries (CCO, or beneficiary code for an inclusion) out of
	 * the pending batches; they wait again for the next batch.
	 */
	public void updateBeneficiary(List<?> beneficiaries) throws SibConnectorException {
		synchronized (SibConnectorGPS.class) {
			for (SibBatchGenerated batch : batches) {
				if (!PENDING.equals(batch.getInStatus())) {
					continue;
				}
				for (Lists lists : batch.getMessages().values()) {
					for (List<?> movements : allOf(lists)) {
						for (Iterator<?> it = movements.iterator(); it.hasNext();) {
							Object movement = it.next();
							if (beneficiaries.contains(idOf(movement))) {
								pendingMovements.put(movement, batch.getEndDate());
								it.remove();
							}
						}
					}
				}
			}
		}
	}

	public void processConference(ArrayList<ProgressBean> list, Boolean updateRegister) throws SibConnectorException {
		synchronized (SibConnectorGPS.class) {
			conferences.addAll(list);
		}
	}

	/**
	 * Reads each ANS return and marks the batch whose file it answers as returned.
	 */
	public Collection<SibResultVo> processResult(List<MensagemSIB> messages, Date startProcessDate, Date endProcessDate) throws SibConnectorException {
		Collection<SibResultVo> results = new ArrayList<SibResultVo>();
		for (MensagemSIB message : messages) {
			SibResultVo result = SibReturnEntityAssembler.assemble(message, endProcessDate, startProcessDate);
			synchronized (SibConnectorGPS.class) {
				for (SibBatchGenerated batch : batches) {
					if (batch.getfName().equals(result.getFileName())) {
						batch.setInStatus(RETURNED);
					}
				}
			}
			results.add(result);
		}
		return results;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> listOf(Lists lists, Object movement) {
		if (movement instanceof InsuranceUserInclusion) {
			return (List<Object>) (List<?>) lists.getInclusion();
		} else if (movement instanceof InsuranceUserRectification) {
			return (List<Object>) (List<?>) lists.getRectification();
		} else if (movement instanceof InsuranceUserContractChange) {
			return (List<Object>) (List<?>) lists.getContractChange();
		} else if (movement instanceof InsuranceUserCancelation) {
			return (List<Object>) (List<?>) lists.getCancelation();
		} else if (movement instanceof InsuranceUserReactivation) {
			return (List<Object>) (List<?>) lists.getReactivation();
		}
		throw new IllegalArgumentException("Movimento desconhecido: " + movement);
	}

	private static List<List<?>> allOf(Lists lists) {
		return Arrays.<List<?>> asList(lists.getInclusion(), lists.getRectification(), lists.getContractChange(),
				lists.getCancelation(), lists.getReactivation());
	}

	private static String idOf(Object movement) {
		if (movement instanceof InsuranceUserInclusion) {
			return ((InsuranceUserInclusion) movement).getInsuranceUserCode();
		} else if (movement instanceof InsuranceUserRectification) {
			return ((InsuranceUserRectification) movement).getCco();
		} else if (movement instanceof InsuranceUserContractChange) {
			return ((InsuranceUserContractChange) movement).getCco();
		} else if (movement instanceof InsuranceUserCancelation) {
			return ((InsuranceUserCancelation) movement).getCco();
		}
		return ((InsuranceUserReactivation) movement).getCco();
	}
}
