/*
 * Reads one month of beneficiary movements from a database and turns them into MensagemSIB lists,
 * and later stores returned results and runs database procedures over returned files. Each
 * movement method takes its SQL from a BolsaPropriedadesTiss property and appends a period
 * condition. It maps every row into an entity, records the row's control number through
 * SibStatusProcess, and passes the list to the SibMessageConverter implementation for that entity
 * class. processResult walks the returned messages, inserts file, register and error rows under
 * sequence-generated ids, then calls an import procedure and gathers failure texts. The conference
 * and transfer methods find a file row by name, run import procedures and build byte reports from
 * the failure table; most database methods open their own connection and close it in a finally
 * block, while the two ResultSet helpers use the caller's connection.
 */
package com.welmeren.saude.sib.business.unicoo;

import br.gov.ans.tiss.nucleo.BolsaPropriedadesTiss;

import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.assembler.v01.SibReturnEntityAssembler;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.InsuranceUserVo;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibReturnEntity;
import com.welmeren.saude.sib.entity.SibReturnErrorDescription;
import com.welmeren.saude.sib.entity.SibReturnErrorField;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.foundation.ReturnSibData;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;
import com.welmeren.saude.sib.generated.MensagemSIB;
import com.welmeren.saude.sib.mdb.SibStatusProcess;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Connector whose messages are lists of MensagemSIB; it keeps no instance fields, so each call
 * builds its statements, entities and connection afresh, and only the static logger and date
 * formats are shared between calls.
 */
public class SibConnectorUnicoo extends SibConnector<List<MensagemSIB>> {

	private static Logger log = Logger.getLogger(SibConnectorUnicoo.class);

	static {
		// Runs once at class load and fixes this logger at INFO, so the log.debug report written
		// in processResult is not emitted at this level.
		log.setLevel(Level.INFO);
	}

	/**
	 * Parses the date columns that are read as text; the value must start with year-month-day
	 * digits separated by hyphens, otherwise parse throws ParseException, which the movement
	 * methods rethrow as SibConnectorException with a date error message.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats the current time as year/month/day-hour:minute for the prefix of log messages; it is
	 * only ever used to format, never to parse.
	 */
	private static final SimpleDateFormat logFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm");

	/**
	 * Reads cancellations first and reactivations second for the month of period, and returns the
	 * messages the InsuranceUserVo converter builds from both lists, calling it even when both
	 * lists are empty.
	 */
	@SuppressWarnings("resource")
	@Override
	public List<MensagemSIB> cancelationOrReactivation(Date period) throws SibConnectorException {
		// Reduces the date to its year and month as one number: a period in month 7 of year Y
		// becomes Y * 100 + 7. The same yyyyMM text is used below as the key for every control
		// number.
		Integer periodo = Integer.parseInt((new SimpleDateFormat("yyyyMM")).format(period));
		String sqlCancelation = BolsaPropriedadesTiss.getInstance().getProperty("melratro.query.cancelation");

		// The configured query is required and must end where one more AND condition is valid,
		// usually after a WHERE clause, because the text ' and periodo = ?' is appended as-is;
		// 'select ... where x = 1' becomes 'select ... where x = 1 and periodo = ?'.
		if ((null != sqlCancelation) && (!sqlCancelation.trim().isEmpty())) {
			sqlCancelation = sqlCancelation.concat(" and periodo = ?");
		} else {
			// Configuration errors are raised before any connection is opened, so a blank property
			// never reaches the database.
			throw new SibConnectorException(
					"É obrigatório o preenchimento da propriedade 'melratro.query.cancelation' no arquivo tiss.ini. ");
		}

		String sqlReactivation = BolsaPropriedadesTiss.getInstance().getProperty("melratro.query.reactivation");

		if ((null != sqlReactivation) && (!sqlReactivation.trim().isEmpty())) {
			sqlReactivation = sqlReactivation.concat(" and periodo = ?");
		} else {
			throw new SibConnectorException(
					"É obrigatório o preenchimento da propriedade 'melratro.query.reactivation' no arquivo tiss.ini. ");
		}

		// Both final SQL texts and the period go to standard output, separately from the log4j
		// logger.
		System.out.println("Query de cancelamento: " + sqlCancelation + " . Periodo: " + periodo);
		System.out.println("Query de reativação: " + sqlReactivation + " . Periodo: " + periodo);

		// The value object carries both lists to the converter together, so one converter call
		// produces the messages for cancellations and reactivations alike.
		InsuranceUserVo vo = new InsuranceUserVo();
		List<InsuranceUserCancelation> listCancelations = new ArrayList<InsuranceUserCancelation>();
		List<InsuranceUserReactivation> listReactivations = new ArrayList<InsuranceUserReactivation>();

		Connection con = null;

		PreparedStatement stm = null;
		ResultSet rs = null;

		PreparedStatement preStm = null;
		ResultSet resultSet = null;

		try {
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : realizando conexão ao UNICOO");

			// Both queries run on this one connection, which the finally block closes whether the
			// reads succeed or fail.
			con = new ConexaoDb().getConnection();

			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : conexão estabelecida com sucesso.");

			stm = con.prepareStatement(sqlCancelation);
			// Only parameter 1 is bound, and it is the placeholder appended above, so the
			// configured query itself must contain no other '?' markers.
			stm.setInt(1, periodo);

			rs = stm.executeQuery();

			// Each row becomes one InsuranceUserCancelation; zero rows leave the list empty, and
			// that empty list is still handed to the converter.
			while (rs.next()) {

				InsuranceUserCancelation cancelation = new InsuranceUserCancelation();

				cancelation.setCco(rs.getString("CCO"));
				String cancelationDate = rs.getString("DATACANCELAMENTO");
				// Null or blank text stays null in the entity; otherwise the trimmed text is
				// parsed, so padded values are accepted.
				cancelation.setCancelationDate((null == cancelationDate) ? null
						: ((cancelationDate.trim().isEmpty()) ? null : format.parse(cancelationDate.trim())));

				String cancelationReason = rs.getString("MOTIVOCANCELAMENTO");
				// Only null and blank map to null; non-numeric text makes Integer.parseInt throw
				// NumberFormatException, which neither catch clause below handles, so it leaves
				// the method unwrapped once the finally block has closed the resources.
				cancelation.setCancelationReason((null == cancelationReason) ? null
						: ((cancelationReason.trim().isEmpty()) ? null : Integer.parseInt(cancelationReason.trim())));

				// Registers the row's generation control number under the period text; getInt
				// reads a NULL column as 0, and 0 is registered. A new SimpleDateFormat per row
				// gives the same text that produced periodo.
				SibStatusProcess.addControlNumber(new SimpleDateFormat("yyyyMM").format(period),
						rs.getInt("NUMERO_CONTROLE_GERACAO"));

				listCancelations.add(cancelation);
			}

			// The reactivation query starts only after every cancellation row has been read, on
			// the same connection and with the same period binding.
			preStm = con.prepareStatement(sqlReactivation);
			preStm.setInt(1, periodo);

			resultSet = preStm.executeQuery();

			while (resultSet.next()) {

				InsuranceUserReactivation reactivation = new InsuranceUserReactivation();

				reactivation.setCco(resultSet.getString("CCO"));
				// Reactivation rows carry only the CCO and the date; the date follows the same
				// null, blank and parse rules as the cancellation date.
				String reactivationDate = resultSet.getString("DATAREATIVACAO");
				reactivation.setReactivationDate((null == reactivationDate) ? null
						: ((reactivationDate.trim().isEmpty()) ? null : format.parse(reactivationDate.trim())));

				SibStatusProcess.addControlNumber(new SimpleDateFormat("yyyyMM").format(period),
						resultSet.getInt("NUMERO_CONTROLE_GERACAO"));

				listReactivations.add(reactivation);
			}

		} catch (SQLException e) {
			// A database failure is wrapped with its own message, and the rows gathered so far are
			// discarded along with the method's result.
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException(e.getMessage(), e);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException("Erro ao formatar a data.", e);
		} finally {
			// A failing close is rethrown as SibConnectorException and takes the place of any
			// exception that was already leaving the try block.
			try {
				if (null != stm) {
					stm.close();
				}
				if (null != rs) {
					rs.close();
				}
				if (null != preStm) {
					preStm.close();
				}
				if (null != resultSet) {
					resultSet.close();
				}
				if (null != con) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e.getMessage(), e);
			}
		}

		// The lists are attached only after the connection is closed, so the converter works
		// purely on in-memory entities.
		vo.setCancelation(listCancelations);
		vo.setReactivation(listReactivations);

		log.info("[Foundation x SIB] " + logFormat.format(new Date())
				+ " : processo de Cancelamento ou Reativação do beneficiário do SIB realizado com sucesso.");

		try {
			// The converter registered for InsuranceUserVo builds the messages; the cast is
			// unchecked, so a list of other element types would only fail when an element is read.
			// Any converter exception is wrapped in SibConnectorException.
			@SuppressWarnings("unchecked")
			List<MensagemSIB> result = (List<MensagemSIB>) SibMessageConverter
					.getImplementation(InsuranceUserVo.class).assembler(vo);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException(e);
		}
	}

	/**
	 * Unlike cancelationOrReactivation, this method returns an empty list without calling the
	 * converter when the query yields no rows.
	 */
	@SuppressWarnings("resource")
	@Override
	public List<MensagemSIB> contractChange(Date period) throws SibConnectorException {
		List<InsuranceUserContractChange> listContracts = new ArrayList<InsuranceUserContractChange>();
		String query = BolsaPropriedadesTiss.getInstance().getProperty("melratro.query.contract");

		if ((null != query) && (!query.trim().isEmpty())) {
			query = query.concat(" and periodo = ?");
		} else {
			throw new SibConnectorException(
					"É obrigatório o preenchimento da propriedade 'melratro.query.contract' no arquivo tiss.ini. ");
		}

		// Here the period is computed after the property check, so a missing property is reported
		// first even when period is null.
		Integer periodo = Integer.parseInt((new SimpleDateFormat("yyyyMM")).format(period));
		System.out.println("Query de mudança contratual: " + query + " . Periodo: " + periodo);

		Connection con = null;

		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : realizando conexão ao UNICOO");
			con = new ConexaoDb().getConnection();
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : conexão estabelecida com sucesso.");
			stm = con.prepareStatement(query);
			stm.setInt(1, periodo);
			rs = stm.executeQuery();
			while (rs.next()) {

				InsuranceUserContractChange insuranceUser = new InsuranceUserContractChange();

				// Most row values are copied as text; only the contract date, dependence
				// relationship, excluded coverage items and partial temporary coverage are
				// converted.
				insuranceUser.setCco(rs.getString("CCO"));

				String contractDate = rs.getString("DATACONTRATACAO");
				insuranceUser.setContractDate((contractDate == null) ? null
						: (contractDate.trim().isEmpty()) ? null : format.parse(contractDate.trim()));

				insuranceUser.setContractorEnterpriseCaepf(rs.getString("NRCAEPF"));
				insuranceUser.setContractorEnterpriseCei(rs.getString("CEIEMPRESACONTRATANTE"));
				insuranceUser.setContractorEnterpriseCnpj(rs.getString("CNPJEMPRESACONTRATANTE"));

				String dependenceRelationship = rs.getString("RELACAODEPENDENCIA");
				// The value is checked blank after trimming and parsed trimmed, so a padded
				// number such as " 1" reads as 1.
				insuranceUser.setDependenceRelationship((dependenceRelationship == null) ? null
						: (dependenceRelationship.trim().isEmpty()) ? null
								: Integer.parseInt(dependenceRelationship.trim()));

				String excludeItemsCoverage = rs.getString("ITENSEXCLUIDOSCOBERTURA");
				insuranceUser.setExcludeItemsCoverage((excludeItemsCoverage == null) ? null
						: (excludeItemsCoverage.trim().isEmpty()) ? null : Integer.parseInt(excludeItemsCoverage.trim()));

				insuranceUser.setInsuranceUserCodeHolder(rs.getString("CODIGOBENEFICIARIOTITULAR"));
				insuranceUser.setNumberPlanAns(rs.getString("NUMEROPLANOANS"));
				insuranceUser.setNumberPlanCompany(rs.getString("NUMEROPLANOOPERADORA"));
				insuranceUser.setNumberPlanPortability(rs.getString("NUMEROPLANOPORTABILIDADE"));
				// This column is parsed without a null or blank check, so every row must hold
				// digits here; null or blank raises NumberFormatException, which is not caught and
				// ends the method after the resources are closed.
				insuranceUser.setTempPartialCoverage(Integer.parseInt(rs.getString("COBERTURAPARCIALTEMPORARIA")));

				// Control numbers are registered row by row as they are read, so the
				// addControlNumber calls for earlier rows have already run when a later row fails.
				SibStatusProcess.addControlNumber(new SimpleDateFormat("yyyyMM").format(period),
						rs.getInt("NUMERO_CONTROLE_GERACAO"));

				listContracts.add(insuranceUser);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException(e.getMessage(), e);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException("Erro ao formatar a data.", e);
		} finally {
			try {
				if (null != stm) {
					stm.close();
				}
				if (null != rs) {
					rs.close();
				}
				if (null != con) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e.getMessage(), e);
			}
		}

		// Only a non-empty list reaches the InsuranceUserContractChange converter, and its result
		// is returned at once, so the success log line below is written only on the empty path.
		if (!listContracts.isEmpty()) {
			try {
				@SuppressWarnings("unchecked")
				List<MensagemSIB> result = (List<MensagemSIB>) SibMessageConverter
						.getImplementation(InsuranceUserContractChange.class).assembler(listContracts);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e);
			}
		}

		log.info("[Foundation x SIB] " + logFormat.format(new Date())
				+ " : processo de Mudança Contratual do beneficiário do SIB realizado com sucesso.");

		// A new mutable empty list, not null, is returned when nothing was found.
		return new ArrayList<MensagemSIB>();
	}

	/**
	 * Maps the widest row of the movement queries, with personal, address and plan columns; like
	 * contractChange it skips the converter when no row is found.
	 */
	@SuppressWarnings("resource")
	@Override
	public List<MensagemSIB> inclusion(Date period) throws SibConnectorException {
		List<InsuranceUserInclusion> inclusions = new ArrayList<InsuranceUserInclusion>();
		String query = BolsaPropriedadesTiss.getInstance().getProperty("melratro.query.inclusion");

		if ((null != query) && (!query.trim().isEmpty())) {
			query = query.concat(" and periodo = ?");
		} else {
			throw new SibConnectorException(
					"É obrigatório o preenchimento da propriedade 'melratro.query.inclusion' no arquivo tiss.ini");
		}

		Integer periodo = Integer.parseInt((new SimpleDateFormat("yyyyMM")).format(period));
		System.out.println("Query de inclusão: " + query + " . Periodo: " + periodo);

		Connection con = null;

		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : realizando conexão ao UNICOO");
			con = new ConexaoDb().getConnection();
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : conexão estabelecida com sucesso.");
			stm = con.prepareStatement(query);
			stm.setInt(1, periodo);
			rs = stm.executeQuery();

			while (rs.next()) {

				InsuranceUserInclusion insuranceUser = new InsuranceUserInclusion();
				insuranceUser.setAddressType(rs.getString("TIPOENDERECO"));
				// Birth and contract dates share the rule of the other date columns: null or blank
				// gives null, and anything else must parse as year-month-day after trimming.
				String bornDate = rs.getString("DATANASCIMENTO");
				insuranceUser.setBornDate((bornDate == null) ? null
						: (bornDate.trim().isEmpty()) ? null : format.parse(bornDate.trim()));

				insuranceUser.setCityCode(rs.getString("CODIGOMUNICIPIO"));
				insuranceUser.setCityCodeHouse(rs.getString("CODIGOMUNICIPIORESIDENCIA"));
				insuranceUser.setCns(rs.getString("CNS"));
				insuranceUser.setComplement(rs.getString("COMPLEMENTO"));

				String contractDate = rs.getString("DATACONTRATACAO");
				insuranceUser.setContractDate((contractDate == null) ? null
						: (contractDate.trim().isEmpty()) ? null : format.parse(contractDate.trim()));

				insuranceUser.setContractorEnterpriseCaepf(rs.getString("NRCAEPF"));
				insuranceUser.setContractorEnterpriseCei(rs.getString("CEIEMPRESACONTRATANTE"));
				insuranceUser.setContractorEnterpriseCnpj(rs.getString("CNPJEMPRESACONTRATANTE"));
				insuranceUser.setCpf(rs.getString("CPF"));

				String dependenceRelationship = rs.getString("RELACAODEPENDENCIA");
				insuranceUser.setDependenceRelationship((dependenceRelationship == null) ? null
						: (dependenceRelationship.trim().isEmpty()) ? null
								: Integer.parseInt(dependenceRelationship.trim()));

				insuranceUser.setDistrict(rs.getString("BAIRRO"));

				String excludeItemsCoverage = rs.getString("ITENSEXCLUIDOSCOBERTURA");
				insuranceUser.setExcludeItemsCoverage((excludeItemsCoverage == null) ? null
						: (excludeItemsCoverage.trim().isEmpty()) ? null : Integer.parseInt(excludeItemsCoverage.trim()));

				// Residence abroad and sex are read as text and become Integer, or null when the
				// column is null or blank; non-numeric text throws NumberFormatException.
				String externalLive = rs.getString("RESIDEEXTERIOR");
				insuranceUser.setExternalLive((externalLive == null) ? null
						: (externalLive.trim().isEmpty()) ? null : Integer.parseInt(externalLive.trim()));

				insuranceUser.setInsuranceUserCode(rs.getString("CODIGOBENEFICIARIO"));
				insuranceUser.setInsuranceUserCodeHolder(rs.getString("CODIGOBENEFICIARIOTITULAR"));
				insuranceUser.setMotherName(rs.getString("NOMEMAE"));
				insuranceUser.setName(rs.getString("NOME"));
				insuranceUser.setNumber(rs.getString("NUMERO"));
				insuranceUser.setNumberPlanAns(rs.getString("NUMEROPLANOANS"));
				insuranceUser.setNumberPlanCompany(rs.getString("NUMEROPLANOOPERADORA"));
				insuranceUser.setNumberPlanPortability(rs.getString("NUMEROPLANOPORTABILIDADE"));
				insuranceUser.setPisPasep(rs.getString("PISPASEP"));

				String sex = rs.getString("SEXO");
				insuranceUser.setSex((sex == null) ? null : (sex.trim().isEmpty()) ? null : Integer.parseInt(sex.trim()));

				insuranceUser.setStreet(rs.getString("LOGRADOURO"));
				// As in contractChange, this column must hold digits on every row, because it is
				// parsed without a null or blank check.
				insuranceUser.setTempPartialCoverage(Integer.parseInt(rs.getString("COBERTURAPARCIALTEMPORARIA")));
				insuranceUser.setZipCode(rs.getString("CEP"));
				insuranceUser.setCns(rs.getString("CNS"));
				insuranceUser.setDeclaracaoNascidoVivo(rs.getString("NRDECLARACAONASCIDOVIVO"));

				SibStatusProcess.addControlNumber(new SimpleDateFormat("yyyyMM").format(period),
						rs.getInt("NUMERO_CONTROLE_GERACAO"));

				inclusions.add(insuranceUser);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException(e.getMessage(), e);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException("Erro ao formatar a data.", e);
		} finally {
			try {
				if (null != stm) {
					stm.close();
				}
				if (null != rs) {
					rs.close();
				}
				if (null != con) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e.getMessage(), e);
			}
		}

		// The InsuranceUserInclusion converter receives the whole list at once, so any converter
		// exception fails the whole call and no partial messages are returned.
		if (!inclusions.isEmpty()) {
			try {
				@SuppressWarnings("unchecked")
				List<MensagemSIB> result = (List<MensagemSIB>) SibMessageConverter
						.getImplementation(InsuranceUserInclusion.class).assembler(inclusions);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e);
			}
		}

		log.info("[Foundation x SIB] " + logFormat.format(Calendar.getInstance().getTime())
				+ " : processo de Inclusão do beneficiário do SIB realizado com sucesso.");

		return new ArrayList<MensagemSIB>();
	}

	@SuppressWarnings("resource")
	@Override
	public List<MensagemSIB> rectification(Date period) throws SibConnectorException {
		// The property key is spelled 'melratro.query.retification', and the thrown message names
		// it the same way, so the configuration must use that exact key.
		List<InsuranceUserRectification> retifications = new ArrayList<InsuranceUserRectification>();
		String query = BolsaPropriedadesTiss.getInstance().getProperty("melratro.query.retification");

		if ((null != query) && (!query.trim().isEmpty())) {
			query = query.concat(" and periodo = ?");
		} else {
			throw new SibConnectorException(
					"É obrigatório o preenchimento da propriedade 'melratro.query.retification' no arquivo tiss.ini");
		}

		Integer periodo = Integer.parseInt((new SimpleDateFormat("yyyyMM")).format(period));
		System.out.println("Query de retificação: " + query + " . Periodo: " + periodo);

		Connection con = null;

		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : realizando conexão ao UNICOO");
			con = new ConexaoDb().getConnection();
			log.info("[Foundation x SIB] " + logFormat.format(new Date()) + " : conexão estabelecida com sucesso.");
			stm = con.prepareStatement(query);
			stm.setInt(1, periodo);
			rs = stm.executeQuery();

			while (rs.next()) {

				InsuranceUserRectification insuranceUser = new InsuranceUserRectification();

				// Rectification rows combine the inclusion columns with the CCO and a cancellation
				// reason.
				insuranceUser.setCco(rs.getString("CCO"));
				insuranceUser.setAddressType(rs.getString("TIPOENDERECO"));

				String bornDate = rs.getString("DATANASCIMENTO");
				insuranceUser.setBornDate((bornDate == null) ? null
						: (bornDate.trim().isEmpty()) ? null : format.parse(bornDate.trim()));

				insuranceUser.setCityCode(rs.getString("CODIGOMUNICIPIO"));
				insuranceUser.setCns(rs.getString("CNS"));
				insuranceUser.setComplement(rs.getString("COMPLEMENTO"));

				String contractDate = rs.getString("DATACONTRATACAO");
				insuranceUser.setContractDate((contractDate == null) ? null
						: (contractDate.trim().isEmpty()) ? null : format.parse(contractDate.trim()));

				insuranceUser.setContractorEnterpriseCaepf(rs.getString("NRCAEPF"));
				insuranceUser.setContractorEnterpriseCei(rs.getString("CEIEMPRESACONTRATANTE"));
				insuranceUser.setContractorEnterpriseCnpj(rs.getString("CNPJEMPRESACONTRATANTE"));
				insuranceUser.setCpf(rs.getString("CPF"));

				String dependenceRelationship = rs.getString("RELACAODEPENDENCIA");
				insuranceUser.setDependenceRelationship((dependenceRelationship == null) ? null
						: (dependenceRelationship.trim().isEmpty()) ? null
								: Integer.parseInt(dependenceRelationship.trim()));

				insuranceUser.setDistrict(rs.getString("BAIRRO"));

				String excludeItemsCoverage = rs.getString("ITENSEXCLUIDOSCOBERTURA");
				insuranceUser.setExcludeItemsCoverage((excludeItemsCoverage == null) ? null
						: (excludeItemsCoverage.trim().isEmpty()) ? null : Integer.parseInt(excludeItemsCoverage.trim()));

				String externalLive = rs.getString("RESIDEEXTERIOR");
				insuranceUser.setExternalLive((externalLive == null) ? null
						: (externalLive.trim().isEmpty()) ? null : Integer.parseInt(externalLive.trim()));

				insuranceUser.setInsuranceUserCode(rs.getString("CODIGOBENEFICIARIO"));
				insuranceUser.setInsuranceUserCodeHolder(rs.getString("CODIGOBENEFICIARIOTITULAR"));
				insuranceUser.setMotherName(rs.getString("NOMEMAE"));
				insuranceUser.setName(rs.getString("NOME"));
				insuranceUser.setNumber(rs.getString("NUMERO"));
				insuranceUser.setNumberPlanAns(rs.getString("NUMEROPLANOANS"));
				insuranceUser.setNumberPlanCompany(rs.getString("NUMEROPLANOOPERADORA"));
				insuranceUser.setNumberPlanPortability(rs.getString("NUMEROPLANOPORTABILIDADE"));
				insuranceUser.setPisPasep(rs.getString("PISPASEP"));

				String sex = rs.getString("SEXO");
				insuranceUser.setSex((sex == null) ? null : (sex.trim().isEmpty()) ? null : Integer.parseInt(sex.trim()));

				insuranceUser.setStreet(rs.getString("LOGRADOURO"));
				insuranceUser.setTempPartialCoverage(Integer.parseInt(rs.getString("COBERTURAPARCIALTEMPORARIA")));
				insuranceUser.setZipCode(rs.getString("CEP"));
				insuranceUser.setCns(rs.getString("CNS"));
				insuranceUser.setDeclaracaoNascidoVivo(rs.getString("NRDECLARACAONASCIDOVIVO"));
				// getInt returns 0 when MOTIVOCANCELAMENTO is NULL, so a rectification without a
				// reason carries 0, whereas the cancellation path keeps a null reason.
				insuranceUser.setCancelationReason(rs.getInt("MOTIVOCANCELAMENTO"));

				SibStatusProcess.addControlNumber(new SimpleDateFormat("yyyyMM").format(period),
						rs.getInt("NUMERO_CONTROLE_GERACAO"));

				retifications.add(insuranceUser);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException(e.getMessage(), e);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
			throw new SibConnectorException("Erro ao formatar a data.", e);
		} finally {
			try {
				if (null != stm) {
					stm.close();
				}
				if (null != rs) {
					rs.close();
				}
				if (null != con) {
					con.close();
				}
			} catch (SQLException e) {
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e.getMessage(), e);
			}
		}

		// Empty results skip the InsuranceUserRectification converter and fall through to the
		// success log and an empty list.
		if (!retifications.isEmpty()) {
			try {
				@SuppressWarnings("unchecked")
				List<MensagemSIB> result = (List<MensagemSIB>) SibMessageConverter
						.getImplementation(InsuranceUserRectification.class).assembler(retifications);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				log.error("[Foundation x SIB] " + logFormat.format(new Date()) + " . Erro: " + e.getMessage());
				throw new SibConnectorException(e);
			}
		}

		log.info("[Foundation x SIB] " + logFormat.format(new Date())
				+ " : processo de Retificação do beneficiário do SIB realizado com sucesso.");

		return new ArrayList<MensagemSIB>();
	}

	/**
	 * Persists each returned MensagemSIB in turn: the assembler turns it into a SibResultVo, its
	 * file, register and error rows are inserted and committed, then PR_IMPORTA_RETORNO_XML
	 * processes that file id. A message's result joins the returned collection only after the
	 * procedure step, and the first failure stops the loop with a SibConnectorException.
	 */
	@Override
	public Collection<SibResultVo> processResult(List<MensagemSIB> sibMessage, Date period, Date periodMovimentation) throws SibConnectorException {
		Collection<SibResultVo> resultList = new ArrayList<SibResultVo>();

		// The four inserts form a parent-child chain: the file row, its registers, each rejected
		// register's error fields and each field's error descriptions, all carrying the file id.
		String queryArquivo = " INSERT INTO sib_retorno_arquivo  (nrseq_arquivo, nrperiodo, nrperiodo_movimentacao, nrprotocolo, dtimportacao, noarquivo)"
				+ " \tVALUES (?, ?, ?, ?, ?, ?)";

		String queryRegistros = " INSERT INTO sib_retorno_registros  (nrseq_registro, nrseq_arquivo, sit_registro, cco, codigo_beneficiario, tipo_movimento, nome_beneficiario, cdtipo_movimento)"
				+ "  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

		String queryErros = " INSERT INTO sib_retorno_erros  (nrseq_campo, nrseq_registro, nrseq_arquivo, codigo_campo, descricao_campo, valor_campo) "
				+ " VALUES (?, ?, ?, ?, ?, ?)";

		String queryErroCampo = " INSERT INTO sib_retorno_erros_campo  (nrseq_campo, codigo_erro, nrseq_arquivo, mensagem_erro)"
				+ "  VALUES (?, ?, ?, ?)";

		// Takes the file id as input and returns a text result through the second parameter, which
		// is checked for null and for 'FALHA' below.
		String queryPrImportaRetornoXML = "{call PCK_BENEF_ANS_IN35.PR_IMPORTA_RETORNO_XML (?, ?)}";

		// Failure lines are matched by comparing NRTEMPO with the file's import time rendered as
		// 'dd/mm/yyyy hh24:mi:ss' text, so both sides must use exactly that layout; lines starting
		// with HEADER are left out, and the rest come in sequence order.
		String queryFalha = "SELECT f.txfalha "
				+ "  FROM falha_de_processo f "
				+ "  WHERE (NOSENDER = 'TUS99FM04D') "
				+ "   AND (NOGRUPO = 'Importação' OR 'Importação' IS NULL) "
				+ "   AND NRTEMPO = ( "
				+ "\t\tSELECT TO_CHAR(dtimportacao,'dd/mm/yyyy hh24:mi:ss') "
				+ "\t\t  FROM sib_retorno_arquivo a "
				+ "\t\t WHERE a.nrseq_arquivo = ? "
				+ "  ) "
				+ "   AND NOT txfalha LIKE 'HEADER%'"
				+" ORDER BY nrseq_falha ";

		Connection connection = null;

		try {
			// A null message list returns an empty collection without opening a connection.
			if (sibMessage != null) {
				try {
					ConexaoDb conexao = new ConexaoDb();
					connection = conexao.getConnection();
					// Auto-commit is turned off so each insert can be committed explicitly right
					// after it runs; a failure mid-file therefore leaves the rows committed before
					// it in place.
					connection.setAutoCommit(false);
					if (connection == null) {
						throw new SibConnectorException("Erro ao obter conexão.");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					log.error(e1);
					throw new SibConnectorException(e1.getMessage(), e1);
				}

				// Messages are processed strictly in order, each under its own file id; earlier
				// messages stay committed if a later one fails.
				for (MensagemSIB mensagemSIB : sibMessage) {

					SibResultVo sibReturn = null;
					try {
						// The assembler receives the movement period before period, the reverse of
						// this method's parameter order.
						sibReturn = SibReturnEntityAssembler.assemble(mensagemSIB, periodMovimentation, period);
					} catch (Exception e) {
						e.printStackTrace();
						throw new SibConnectorException(e.getMessage(), e);
					}

					// Written at debug level, below the INFO level set in the static block.
					log.debug(sibReturn.generateReport());

					Integer idArquivo = null;
					Integer idRegistroRejeitado = null;
					Integer idRegistro = null;
					Integer idCampoErro = null;

					PreparedStatement statementArquivo = null;
					PreparedStatement statementRegistros = null;
					PreparedStatement statementCampoErro = null;
					PreparedStatement statementErro = null;
					PreparedStatement statementFalha = null;

					try {
						// The result's start date becomes the file row's import timestamp, and
						// this stored value is what queryFalha later formats to find the file's
						// failure lines.
						Calendar stCal = Calendar.getInstance();
						stCal.setTime(sibReturn.getStartDate());

						statementArquivo = connection.prepareStatement(queryArquivo);

						// The sequence value is fetched before the insert so the same id can be
						// bound as the parent key of every child row and passed to the procedure.
						idArquivo = getNextID("SEQ_SIB_RETORNO_ARQUIVO", connection);

						statementArquivo.setInt(1, idArquivo);
						statementArquivo.setInt(2, sibReturn.getPeriod());
						statementArquivo.setInt(3, sibReturn.getMovimentationPeriod());
						statementArquivo.setString(4, sibReturn.getProtocolCode());
						statementArquivo.setTimestamp(5, new Timestamp(stCal.getTimeInMillis()));
						statementArquivo.setString(6, sibReturn.getFileName());
						statementArquivo.executeUpdate();

						statementArquivo.close();

						// Committed before any register is written, so the file row survives even
						// when a later register insert fails.
						connection.commit();

						// Included registers are stored with sit_registro 1 and keep their
						// beneficiary name; null entries in the collection are skipped.
						for (SibReturnEntity entity : sibReturn.getIncludedRegisters()) {

							if (entity != null) {

								statementRegistros = connection.prepareStatement(queryRegistros);

								idRegistro = getNextID("SEQ_SIB_RETORNO_REGISTROS", connection);

								statementRegistros.setInt(1, idRegistro);
								statementRegistros.setInt(2, idArquivo);
								statementRegistros.setInt(3, 1);
								statementRegistros.setString(4, entity.getCco());
								statementRegistros.setString(5, entity.getCodigoBeneficiario());
								statementRegistros.setString(6, entity.getTipoMovimento());
								statementRegistros.setString(7, entity.getNomeBeneficiario());
								// The movement code comes from getCdTipoMovimento, so an unknown
								// or null movement text is stored as 0.
								statementRegistros.setInt(8, getCdTipoMovimento(entity.getTipoMovimento()));

								statementRegistros.executeUpdate();

								statementRegistros.close();

								connection.commit();
							}
						}

						// Rejected registers are stored with sit_registro 2, an empty name and the
						// CCO text '0' when it is null; each rejected register's error fields are
						// inserted right after it.
						for (SibReturnEntity entity : sibReturn.getRejectedRegisters()) {
							if (entity != null) {

								statementRegistros = connection.prepareStatement(queryRegistros);

								idRegistroRejeitado = getNextID("SEQ_SIB_RETORNO_REGISTROS", connection);

								statementRegistros.setInt(1, idRegistroRejeitado);
								statementRegistros.setInt(2, idArquivo);
								statementRegistros.setInt(3, 2);
								statementRegistros.setString(4, entity.getCco() == null ? String.valueOf(0) : entity.getCco());
								statementRegistros.setString(5, entity.getCodigoBeneficiario());
								statementRegistros.setString(6, entity.getTipoMovimento());
								statementRegistros.setString(7, "");
								statementRegistros.setInt(8, getCdTipoMovimento(entity.getTipoMovimento()));

								statementRegistros.executeUpdate();

								statementRegistros.close();

								connection.commit();

								// Each error field receives its own id from SEQ_SIB_RETORNO_ERROS
								// and references the rejected register and the file; its
								// descriptions then reuse that field id.
								for (SibReturnErrorField campoErro : entity.getMotivoErro()) {

									statementCampoErro = connection.prepareStatement(queryErros);

									idCampoErro = getNextID("SEQ_SIB_RETORNO_ERROS", connection);

									statementCampoErro.setInt(1, idCampoErro);
									statementCampoErro.setInt(2, idRegistroRejeitado);
									statementCampoErro.setInt(3, idArquivo);
									statementCampoErro.setString(4, campoErro.getCodigoCampo());
									statementCampoErro.setString(5, campoErro.getDescricaoCampo());
									statementCampoErro.setString(6, campoErro.getValorCampo());

									statementCampoErro.executeUpdate();

									statementCampoErro.close();

									connection.commit();

									// Description rows get no sequence id of their own: they are
									// keyed by the field id together with the error code and the
									// file id.
									for (SibReturnErrorDescription erroDescription : campoErro.getErro()) {
										statementErro = connection.prepareStatement(queryErroCampo);

										statementErro.setInt(1, idCampoErro);
										statementErro.setString(2, erroDescription.getCodigoErro());
										statementErro.setInt(3, idArquivo);
										statementErro.setString(4, erroDescription.getMensagemErro());

										statementErro.executeUpdate();

										statementErro.close();

										connection.commit();
									}
								}
							}
						}

					} catch (Exception e) {
						// Any failure while writing rows is wrapped using the exception's
						// toString, so the message keeps the inner exception's class name; the
						// finally block of the outer try then closes the connection.
						e.printStackTrace();
						log.error(e);
						throw new SibConnectorException(e.toString(), e);
					}

					try {
						// The procedure runs after all rows of the file are written; a null output
						// means nothing came back in its second parameter and stops processing
						// with an explanatory exception.
						CallableStatement call = connection.prepareCall(queryPrImportaRetornoXML);
						call.setInt(1, idArquivo);
						call.registerOutParameter(2, java.sql.Types.VARCHAR);
						call.execute();
						String resultadoProcedure = call.getString(2);
						call.close();

						if (resultadoProcedure == null) {
							throw new SibConnectorException("Não tivemos o retorno dos parâmetros da função PCK_BENEF_ANS_IN35.PR_IMPORTA_RETORNO_XML. Favor, verificar se as rotinas estão atualizadas no último pacote!");
						}
						
						// The output is upper-cased and trimmed before the comparison, so ' falha
						// ' also counts; then every matching failure line is appended to the
						// result's business error list. Any other text is treated as success.
						if (resultadoProcedure.toUpperCase().trim().equals("FALHA")) {
							statementFalha = connection.prepareStatement(queryFalha);
							statementFalha.setInt(1, idArquivo);
							ResultSet resultSet = statementFalha.executeQuery();
							if (resultSet != null) {
								while (resultSet.next()) {
									sibReturn.getErroNegocio().add(resultSet.getString(1));
								}
							}
							statementFalha.close();
						}
						// This commit covers the procedure's work and the failure read, and only
						// then is the message's result added to the returned collection.
						connection.commit();
						resultList.add(sibReturn);
					} catch (SQLException e) {
						e.printStackTrace();
						log.error(e);
						throw new SibConnectorException(e.toString(), e);
					}
				}
				// Closed after the last message; the finally block below checks isClosed first, so
				// it does not close again.
				try {
					connection.close();
				} catch (SQLException e) {
					log.error(e);
					throw new SibConnectorException(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			// Every failure inside the loop arrives here and is wrapped once more with its
			// toString before the connection is closed.
			e.printStackTrace();
			log.error(e);
			throw new SibConnectorException(e.toString(), e);
		} finally {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				log.error(e1);
				throw new SibConnectorException(e1.toString(), e1);
			}
		}

		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e);
			throw new SibConnectorException(e.toString(), e);
		}

		return resultList;
	}

	/**
	 * Maps the movement text to a numeric code, ignoring case and accepting both accented and
	 * unaccented spellings: 'Reativação' and 'REATIVACAO' both give 5, while 'CANCELAMENTO' has a
	 * single spelling. Null and any unlisted text give 0.
	 */
	private int getCdTipoMovimento(String tipoMovimento) {
		if (tipoMovimento == null) 				return 0;
		if (tipoMovimento.equalsIgnoreCase("INCLUSAO") ||
				tipoMovimento.equalsIgnoreCase("INCLUSÃO")) 			return 1;
		if (tipoMovimento.equalsIgnoreCase("RETIFICACAO") ||
				tipoMovimento.equalsIgnoreCase("RETIFICAÇÃO")) 			return 2;
		if (tipoMovimento.equalsIgnoreCase("MUDANCA CONTRATUAL") ||
				tipoMovimento.equalsIgnoreCase("MUDANÇA CONTRATUAL")) 	return 3;
		if (tipoMovimento.equalsIgnoreCase("CANCELAMENTO")) 			return 4;
		if (tipoMovimento.equalsIgnoreCase("REATIVACAO") ||
				tipoMovimento.equalsIgnoreCase("REATIVAÇÃO")) 			return 5;
		if (tipoMovimento.equalsIgnoreCase("SEM MOVIMENTACAO") ||
				tipoMovimento.equalsIgnoreCase("SEM MOVIMENTAÇÃO"))		return 6;
		return 0;
	}

	/**
	 * Builds the query by replacing '?' with the sequence name as text, because a sequence name
	 * cannot be bound as a parameter: 'SEQ_SIB_RETORNO_ARQUIVO' yields 'SELECT
	 * SEQ_SIB_RETORNO_ARQUIVO.NEXTVAL FROM dual'. Each call advances the sequence once, and null
	 * comes back if the query returns no row.
	 */
	private Integer getNextID(String sequenceName, Connection conn) throws SibConnectorException, SQLException {
		String queryID = "SELECT ?.NEXTVAL FROM dual";
		Integer id = null;
		PreparedStatement statamentID = conn.prepareStatement(queryID.replace("?", sequenceName));
		ResultSet rs = null;
		try {
			rs = statamentID.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e);
			throw new SibConnectorException(e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				statamentID.close();
			} catch (SQLException e) {
				log.error(e);
				throw new SibConnectorException("Erro ao gerar ID.");
			}
		}
		return id;
	}

	public List<SibConferencia> processConference(List<SibConferencia> sibConferencia) throws SibConnectorException {
		return null;
	}

	/**
	 * Works on the first conference item only. It looks up the file by name and inserts a
	 * SIB_RETORNO_CONFERENCIA_ARQ row under a new sequence id when none exists, then runs
	 * PR_INSERE_SIB_RET_CONF and PR_IMPORTA_CONFERENCIA_XML on two further connections. 'OK' from
	 * the second procedure yields an empty byte array; any other text yields the failure report
	 * for that file name.
	 */
	@Override
	public byte[] processConference2(List<SibConferencia> sibConferencia) throws SibConnectorException {

		String queryArquivoConferencia = "INSERT INTO SIB_RETORNO_CONFERENCIA_ARQ "
				+ " (nrseq_arquivo, nrperiodo, nrperiodo_movimentacao, dtimportacao, noarquivo, NRPROTOCOLO) "
				+ "\tVALUES (?, ?, ?, ?, ?, ?)";

		PreparedStatement statementConferencia = null;

		Connection connection = null;
		String resultadoProcedure = null;
		Integer idArquivoConferencia = null;

		// connection is always null at this point, so a new connection is always opened here.
		if (connection == null) {
			connection = getConnection();
		}

		boolean executed = false;
		try {
			for (SibConferencia conferencia : sibConferencia) {
				try {

					// The flag lets the body run for the first element only; later elements of the
					// list are iterated without any work.
					if (!executed) {
						executed = true;
						// An existing file row supplies its id, so a file name sent again reuses
						// that id instead of inserting a second row.
						SibRetornoConferenciaArqData data = findSibRetornoConferenciaArqByFileName(conferencia.getArquivo());

						try {
							if (data != null) {
								idArquivoConferencia = data.getNrSeqArquivo();
							}
						} catch (Exception e) {
							e.printStackTrace();
							throw new SibConnectorException("Erro ao buscar sequencia do arquivo!");
						}

						// A missing row, or an id column read as 0, triggers the insert; the new
						// id is then passed to both procedures.
						if (idArquivoConferencia == null || idArquivoConferencia.intValue() == 0) {
							try {
								idArquivoConferencia = getNextID("SEQ_SIB_RETORNO_CONFERENCIA", connection);
								System.out.println("SEQ_SIB_RETORNO_CONFERENCIA = " + idArquivoConferencia);
								Calendar stCal = Calendar.getInstance();
								stCal.setTime(conferencia.getDataImportacao());

								// The insert is committed on its own before the procedures start,
								// and this connection is closed in the finally block right after,
								// so the procedures use fresh connections.
								connection.setAutoCommit(false);
								statementConferencia = connection.prepareStatement(queryArquivoConferencia);

								statementConferencia.setInt(1, idArquivoConferencia);
								statementConferencia.setInt(2, conferencia.getPeriodo());
								statementConferencia.setInt(3, conferencia.getPeriodoMovimentacao());
								statementConferencia.setTimestamp(4, new Timestamp(stCal.getTimeInMillis()));
								statementConferencia.setString(5, conferencia.getArquivo());
								// NRPROTOCOLO is stored as the fixed text '2' for every conference
								// file inserted here.
								statementConferencia.setString(6, "2");

								statementConferencia.executeUpdate();
								connection.commit();
							} catch (Exception e) {
								System.out.println("SibConnectorUnicoo.processConference() - Erro ao inserir o arquivo de conferência");
								e.printStackTrace();
								throw new SibConnectorException("Erro ao inserir o arquivo de conferência! " + e.getMessage(), e);
							} finally {
								if (statementConferencia != null) {
									statementConferencia.close();
								}
								connection.close();
							}
						}

						try {
							CallableStatement call;
							Connection connection2 = null;
							try {
								// The insert procedure gets the file id and is committed before
								// its output is read; that output only goes to standard output and
								// is then overwritten by the next procedure's result.
								connection2 = getConnection();
								connection2.setAutoCommit(false);
								System.out.println("Chamando PCK_BENEF_ANS_IN35.PR_INSERE_SIB_RET_CONF..");
								call = connection2.prepareCall("{call PCK_BENEF_ANS_IN35.PR_INSERE_SIB_RET_CONF(?,?)}");
								call.setInt(1, idArquivoConferencia);
								call.registerOutParameter(2, java.sql.Types.VARCHAR);
								call.execute();
								connection2.commit();
								resultadoProcedure = call.getString(2);
								System.out.println("Realizou PCK_BENEF_ANS_IN35.PR_INSERE_SIB_RET_CONF... Resultado: " + resultadoProcedure);
								try {
									call.close();
									connection2.close();
								} catch (Exception ee) {
									System.out.println(
											"SibConnectorUnicoo.processConference() - Erro ao encerrar o CaleableStatement!");
									ee.printStackTrace();
								}
							} catch (SQLException e) {
								e.printStackTrace();
								connection2.close();
								throw new SibConnectorException("Erro ao executar a PCK_BENEF_ANS_IN35.PR_INSERE_SIB_RET_CONF! " + e.getMessage(), e);
							}
						} catch (Throwable t) {
							throw t;
						}

						try {
							CallableStatement call;
							Connection connection3 = null;
							try {
								String inProcess = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss").format(new Date());
								System.out.println("[DEBUG] [SibConnectorUnicoo.processConferenceSpecific()] [" + inProcess +
										" - Iniciando a PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML]");
								connection3 = getConnection();
								connection3.setAutoCommit(false);
								// The two debug lines around prepareCall share the timestamp taken
								// before the call, so both show the same instant.
								call = connection3.prepareCall("{call PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML(?, ?)}");
								System.out.println("[DEBUG] [SibConnectorUnicoo.processConferenceSpecific()] [" + inProcess +
										" - Finalizando a PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML]");
								call.setInt(1, idArquivoConferencia);
								call.registerOutParameter(2, java.sql.Types.VARCHAR);
								call.execute();
								resultadoProcedure = call.getString(2);
								connection3.commit();
								call.close();
								connection3.close();

								// A null output makes equals throw NullPointerException, which the
								// catch below wraps as SibConnectorException; 'OK' must match
								// exactly, including case and spacing.
								if (resultadoProcedure.equals("OK")) {
									return "".getBytes();
								}
								// Only the file name is passed on, so the report starts with a
								// fresh lookup of the file row by that name.
								return generateConferenceFailReport(conferencia.getArquivo());
							} catch (Exception e) {
								e.printStackTrace();
								if (connection3 != null) {
									connection3.close();
								}
								throw new SibConnectorException("Erro ao executar a PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML! " + e.getMessage(), e);
							}
						} catch (Throwable t) {
							throw t;
						}
					}
				} catch (SQLException e1) {
					// An SQLException reaching this handler, for example from closing a
					// connection, marks the item with status 66 and the message plus cause, and
					// the loop continues.
					e1.printStackTrace();
					log.error(e1);
					conferencia.setErro(e1.getMessage() + " - " + e1.getCause());
					conferencia.setStatus(66);
				}
			}
		} finally {
			// The method's connection is closed once more here; closing an already closed JDBC
			// connection has no effect.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Reached when the list is empty. The result is an empty byte array.
		return "".getBytes();
	}

	/**
	 * Resumes the conference import for the file named by args[0]. The procedure runs only when
	 * the file row exists with a positive id and an empty import status, while a status of 'ERRO'
	 * returns the failure report directly. Every other case, and any exception during the
	 * procedure, returns a text message carrying the current time as bytes.
	 */
	@Override
	public byte[] processConferenceSpecific(Object[] args) throws SibConnectorException {

		Connection connection = null;
		String resultadoProcedure = null;
		Integer seqFile = null;
		String status = null;

		if (connection == null) {
			connection = getConnection();
		}

		try {
			SibRetornoConferenciaArqData data = findSibRetornoConferenciaArqByFileName((String) args[0]);
			try {
				if (data != null) {
					seqFile = data.getNrSeqArquivo();
					status = data.getAoStatusImportacao();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SibConnectorException("Erro ao buscar sequencia do arquivo!");
			}

			// Both null and empty status count as not yet imported; any status other than those
			// and 'ERRO' falls through to the timed error message.
			if ((seqFile != null) && (seqFile.intValue() > 0) && ((status == null) || (status.equals("")))) {
				try {
					String inProcess = (new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss")).format(new Date());
					System.out.println("[DEBUG] [SibConnectorUnicoo.processConferenceSpecific()] [" + inProcess + " - Iniciando a PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML]");
					CallableStatement call = connection.prepareCall("{call PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML(?, ?)}");
					System.out.println("[DEBUG] [SibConnectorUnicoo.processConferenceSpecific()] [" + inProcess + " - Finalizando a PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML]");
					call.setInt(1, seqFile.intValue());
					call.registerOutParameter(2, java.sql.Types.VARCHAR);
					call.execute();

					resultadoProcedure = call.getString(2);

					// Scrolls to the last row of sib_retorno_conferencia to count its rows and
					// only prints that count; it does not influence what is returned.
					String rows = "Select * from sib_retorno_conferencia"; 
					Statement stmt = null;
					stmt = connection.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
					ResultSet rs = stmt.executeQuery(rows);
					rs.last();
					int count = rs.getRow();
					System.out.println(count);


					if (resultadoProcedure.equals("OK")) {
						return "".getBytes();
					}
					return generateConferenceFailReport((String) args[0]);
				} catch (Exception e) {
					// Exceptions here are printed and swallowed, so the caller receives the timed
					// error text instead of an exception.
					e.printStackTrace();
				}
			} else if ((status != null) && (status.equals("ERRO"))) {
				return generateConferenceFailReport((String) args[0]);
			}

		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				//Do nothing
			}
		}
		return ("Erro ao realizar a comparação dos dados. Entre em contato com o administrador do sistema passando a hora da ocorrência! HORA:" +
				String.valueOf(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()))).getBytes();
	}

	/**
	 * Opens a connection through ConexaoDb; both a null connection and any failure while opening
	 * end as SibConnectorException, with the cause logged first.
	 */
	private Connection getConnection() throws SibConnectorException {
		try {
			ConexaoDb conexao = new ConexaoDb();
			Connection connection = conexao.getConnection();
			if (connection == null) {
				throw new SibConnectorException("Erro ao obter conexão com a base de dados do sistema UNICOO.");
			}
			return connection;
		} catch (Exception e1) {
			log.error(e1);
			throw new SibConnectorException(e1.getMessage(), e1);
		}
	}

	/**
	 * Opens and closes its own connection whatever the caller holds, and returns the first
	 * matching row only; NRSEQ_ARQUIVO read as NULL becomes 0 through getInt.
	 */
	private SibRetornoConferenciaArqData findSibRetornoConferenciaArqByFileName(String fileName) throws SibConnectorException {
		Connection connection = null;
		ResultSet rs = null;
		
		if (connection == null) {
			connection = getConnection();
		}
		try {
			try {
				// The row of the file name is read. No row gives null.
				PreparedStatement stQuery = connection.prepareStatement("SELECT NRSEQ_ARQUIVO, AOSTATUS_IMPORTACAO, DTIMPORTACAO from SIB_RETORNO_CONFERENCIA_ARQ WHERE NOARQUIVO = ?");
				stQuery.setString(1, fileName);

				rs = stQuery.executeQuery();
				SibRetornoConferenciaArqData data = null;
				if (rs.next()) {
					data = new SibRetornoConferenciaArqData();
					data.setNrSeqArquivo(Integer.valueOf(rs.getInt("NRSEQ_ARQUIVO")));
					data.setAoStatusImportacao(rs.getString("AOSTATUS_IMPORTACAO"));
					data.setDtImportacao(rs.getTimestamp("DTIMPORTACAO"));
				}
				return data;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SibConnectorException("Erro ao executar a query SELECT NRSEQ_ARQUIVO from SIB_RETORNO_CONFERENCIA_ARQ no banco. Message: " + e.getMessage());
			}
		} finally {
			try {
				rs.close();
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a newline-separated report of the failure lines for the named file, matched by the
	 * file's stored import time; when no file row exists, the report is a single fixed message.
	 * The bytes use the platform default charset.
	 */
	public byte[] generateConferenceFailReport(String fileName) throws SibConnectorException {
		Connection connection = null;
		StringBuilder sb = new StringBuilder();
		SibRetornoConferenciaArqData data = findSibRetornoConferenciaArqByFileName(fileName);
		ResultSet rs = null;
		try {
			if (data != null) {
				// The lookup runs on this method's connection, which the finally block closes.
				connection = getConnection();
				rs = findFalhaProcessoByNrTempoAndNoSender(data.getDtImportacao(), "TUS99FM04C", connection);
				// The for loop has an empty body and appends each row's text and a newline after
				// every successful next, which makes it equivalent to a while loop.
				for (; rs.next(); sb.append(rs.getString(1)).append("\n")) {
				}
			} else {
				sb.append("Não foi gerado o relatório de falhas!");
			}
		} catch (Exception e) {
			throw new SibConnectorException("Erro ao buscar as falhas na tabela de falhas. " + e.getMessage());
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return sb.toString().getBytes();
	}

	/**
	 * Same report, but matched directly by the given import date, so preValidation can build it
	 * without looking up a file row by name.
	 */
	private byte[] generateConferenceFailReport(Date importDate) throws SibConnectorException {
		Connection connection = null;
		StringBuilder sb = new StringBuilder();
		ResultSet rs = null;
		try {
			connection = getConnection();
			rs = findFalhaProcessoByNrTempoAndNoSender(importDate, "TUS99FM04C", connection);
			while (rs.next()) {
				sb.append(rs.getString(1)).append("\n");
			}
		} catch (Exception e) {
			throw new SibConnectorException("Erro ao buscar as falhas na tabela de falhas. " + e.getMessage());
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return sb.toString().getBytes();
	}

	/**
	 * Matches failure lines by sender and by NRTEMPO equal to the given time formatted as
	 * 'dd/MM/yyyy HH:mm:ss' text, so a time whose seconds differ finds nothing. Both values go
	 * into the SQL text as literals, and the open ResultSet is returned on the supplied
	 * connection, which the caller closes.
	 */
	private ResultSet findFalhaProcessoByNrTempoAndNoSender(Date nrTempo, String noSender, Connection connection) throws SibConnectorException {
		if (connection == null) {
			connection = getConnection();
		}
		try {
			PreparedStatement statementFalha = connection.prepareStatement("SELECT F.TXFALHA FROM FALHA_DE_PROCESSO F WHERE (NOSENDER = '" + noSender + "') AND (NOGRUPO = 'Importação' OR 'Importação' IS NULL) " +
					" AND NRTEMPO = '" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(nrTempo) + "' AND NOT TXFALHA LIKE 'HEADER%' ORDER BY NRSEQ_FALHA");

			return statementFalha.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SibConnectorException("Erro ao executar a query SELECT NRSEQ_ARQUIVO from SIB_RETORNO_CONFERENCIA_ARQ no banco. Message: " + e.getMessage());
		}
	}

	/**
	 * Runs PR_VALIDA_ARQUIVO_XML with the name, type, period, movement period and import time
	 * taken from the map. Only a 'FALHA' result for file type 'C' (case ignored) records the
	 * failure report through ReturnSibStatusProcess with ERROR status and returns false; every
	 * other outcome, including caught SQL and IO errors, returns true.
	 */
	@Override
	public boolean preValidation(HashMap<String, Object> parameters) throws Exception {
		Connection connection = null;
		String resultadoProcedure = null;

		if (connection == null) {
			connection = getConnection();
		}

		String fileType = (String) parameters.get("fileType");
		String fileName = (String) parameters.get("fileName");
		Date importationDate = (Date) parameters.get("dateImportation");

		Calendar stCal = Calendar.getInstance();
		stCal.setTime(importationDate);

		try {
			CallableStatement call = connection.prepareCall("{call PCK_BENEF_ANS_IN35.PR_VALIDA_ARQUIVO_XML(?,?,?,?,?,?)}");
			call.setString(1, fileName);
			call.setString(2, fileType);
			// The casts to int unbox the map values, so 'period' and 'periodMovimentation' must be
			// present as Integer objects; a missing key throws NullPointerException.
			call.setInt(3, (int) parameters.get("period"));
			call.setInt(4, (int) parameters.get("periodMovimentation"));
			call.setTimestamp(5, new Timestamp(stCal.getTimeInMillis()));
			call.registerOutParameter(6, java.sql.Types.VARCHAR);
			call.execute();

			resultadoProcedure = call.getString(6);
			// 'FALHA' must match exactly here, unlike processResult, which trims and ignores case
			// before comparing.
			if (resultadoProcedure.equals("FALHA")) {
				if (fileType.equalsIgnoreCase("C")) {
					String result = new String(generateConferenceFailReport(importationDate));
					ReturnSibStatusProcess.finishProcess((String) parameters.get("fileName"), result, ReturnSibData.StatusProcess.ERROR);
					return false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Calls PR_EXCLUI_CONFERENCIA_XML without arguments and returns true in every case; an
	 * SQLException is only printed.
	 */
	@Override
	public boolean cleanDataSibConference() throws SibConnectorException {
		Connection connection = null;

		if (connection == null) {
			connection = getConnection();
		}

		try {
			CallableStatement call = connection.prepareCall("{call PCK_BENEF_ANS_IN35.PR_EXCLUI_CONFERENCIA_XML()}");
			call.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	@Override
	public void deletePendingBatch(String fileName) throws SibConnectorException {

	}

	@Override
	public List<SibBatch> getAllBatchs() throws SibConnectorException {
		// Returns a new empty list, never null.
		return new ArrayList<SibBatch>();
	}

	@Override
	public void generateBatch(SibParametersProgressData sibProgressData, Object batchMessage) throws SibConnectorException {

	}

	@Override
	public Date getLastBatchDate() throws SibConnectorException {
		// Reports the moment of the call, not a stored batch time.
		return new Date();
	}

	@Override
	public void markBatchAsSent(Integer batchId) throws SibConnectorException {

	}

	@Override
	public void updateBeneficiary(Object beneficiary) throws SibConnectorException {
	}

	@Override
	public Object getBatchPendingSend(Date period) throws SibConnectorException {
		return null;
	}

	@Override
	public List<com.welmeren.saude.sib.entity.SibConferencia> processConference(List<SibConferencia> sibConferencia, Boolean updateRegister) throws SibConnectorException {
		return null;
	}

	/**
	 * Touches no database: each item's status is set to 99 in place, and the same list object is
	 * returned.
	 */
	@Override
	public List<SibTransferenciaConferencia> processTransfer(List<SibTransferenciaConferencia> sibConferenciaList, Boolean updateRegister) throws SibConnectorException {
		for (SibTransferenciaConferencia item : sibConferenciaList) {
			item.setStatus(99);
		}
		return sibConferenciaList;
	}

	/**
	 * Returns an open ResultSet on the given connection, which the caller closes.
	 */
	private ResultSet findSibTransferenciaConferenciaArqByFileName(String fileName, Connection connection)	throws SibConnectorException {
		if (connection == null) {
			connection = getConnection();
		}

		try {
			// Callers read the columns by position: 1 is NRSEQUENCIAL, 2 is STATUSPROCESSAMENTO
			// and 3 is DATAIMPORTACAO.
			PreparedStatement stQuery = connection.prepareStatement("SELECT NRSEQUENCIAL, STATUSPROCESSAMENTO, DATAIMPORTACAO FROM SIB_TRANSFERENCIA_TAB WHERE NOMEARQUIVO=?");
			stQuery.setString(1, fileName);

			ResultSet rs = stQuery.executeQuery();
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SibConnectorException("Erro ao executar a query SELECT NRSEQUENCIAL, STATUSPROCESSAMENTO, DATAIMPORTACAO FROM SIB_TRANSFERENCIA_TAB WHERE NOMEARQUIVO='" + fileName + "' no banco. Message: " + e.getMessage());
		}
	}

	/**
	 * Follows the same decision as processConferenceSpecific, but reads the row from
	 * SIB_TRANSFERENCIA_TAB on the method's own connection and passes the stored import time to
	 * PCK_SIB.PR_IMPORTA_TRANSFERENCIA_XML as text.
	 */
	@Override
	public byte[] processTransferSpecific(Object[] args) throws SibConnectorException {
		Connection connection = null;
		String resultadoProcedure = null;
		Integer seqFile = null;
		String status = null;
		Date date = null;
		if (connection == null) {
			connection = getConnection();
		}
		try {
			ResultSet rs = findSibTransferenciaConferenciaArqByFileName((String) args[0], connection);
			try {
				// Only the first matching row is read; with no row, seqFile stays null and the
				// method returns the timed error text.
				if (rs.next()) {
					seqFile = Integer.valueOf(rs.getInt(1));
					status = rs.getString(2);
					date = rs.getTimestamp(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SibConnectorException("Erro ao buscar sequencia do arquivo!");
			}
			if ((seqFile != null) && (seqFile.intValue() > 0) && ((status == null) || (status.equals("")))) {
				try {
					CallableStatement call = connection.prepareCall("{call PCK_SIB.PR_IMPORTA_TRANSFERENCIA_XML(?, ?, ?)}");
					call.setInt(1, seqFile.intValue());
					// The import time is passed as 'dd/MM/yyyy HH:mm:ss' text, the same layout the
					// failure lookup compares against NRTEMPO.
					call.setString(2, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
					call.registerOutParameter(3, java.sql.Types.VARCHAR);
					call.execute();

					resultadoProcedure = call.getString(3);
					if (resultadoProcedure.equals("OK")) {
						return "".getBytes();
					}
					return generateTransferenceFailReport((String) args[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ((status != null) && (status.equals("ERRO"))) {
				return generateTransferenceFailReport((String) args[0]);
			}
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				//Do nothing
			}
		}
		return ("Erro ao realizar a comparação dos dados. Entre em contato com o administrador do sistema passando a hora da ocorrência! HORA:" +
				String.valueOf(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()))).getBytes();
	}

	public byte[] generateTransferenceFailReport(String fileName) throws SibConnectorException {
		StringBuilder sb = new StringBuilder();

		// Both lookups run on this method's connection, which the finally block closes.
		Connection connection = getConnection();
		// Only the first row of the file's lookup is used, and its third column, the import time,
		// selects the failure lines.
		ResultSet rsArq = findSibTransferenciaConferenciaArqByFileName(fileName, connection);
		ResultSet rs = null;
		try {
			if (rsArq.next()) {
				rs = findFalhaProcessoByNrTempoAndNoSender(rsArq.getTimestamp(3), "TUS99FM04C", connection);
				while (rs.next()) {
					sb.append(rs.getString(1)).append("\n");
				}
			} else {
				sb.append("Não foi gerado o relatório de falhas!");
			}
		} catch (Exception e) {
			throw new SibConnectorException("Erro ao buscar as falhas na tabela de falhas. " + e.getMessage());
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return sb.toString().getBytes();
	}

}
