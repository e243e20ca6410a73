// Stand-in for the Unicoo ERP's Oracle database, which can't be had here: loads unicoo.sql into an
// H2 database in Oracle mode, and holds the PL/SQL procedures the SIB module calls, as H2 aliases
// of these Java methods. They answer from the rows they find. An OUT parameter at index N is the
// column N of the result set a method returns.
package unicoo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

public class UnicooDatabase {

	private static final String RETURN_SENDER = "TUS99FM04D";
	private static final String CONFERENCE_SENDER = "TUS99FM04C";

	/**
	 * Creates what is missing of the schema and the procedures in the database of the URL.
	 */
	public static void load(String url) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
			conn.createStatement().execute("RUNSCRIPT FROM 'stubs/unicoo/unicoo.sql' CHARSET 'UTF-8'");
		}
	}

	/** PCK_BENEF_ANS_IN35.PR_GRAVA_CONTROLE_ARQUIVO(control number, file name) */
	public static void gravaControleArquivo(Connection conn, Integer controle, String arquivo) throws SQLException {
		update(conn, "INSERT INTO SIB_CONTROLE_ARQUIVO (NUMERO_CONTROLE_GERACAO, NOME_ARQUIVO, DTGRAVACAO) VALUES (?, ?, CURRENT_TIMESTAMP)",
				controle, arquivo);
	}

	/**
	 * PCK_BENEF_ANS_IN35.PR_IMPORTA_RETORNO_XML(file sequence, OUT result): FALHA, with one
	 * failure line for each error of a rejected register, when the return rejected any; else OK.
	 */
	public static ResultSet importaRetornoXml(Connection conn, Integer arquivo, String resultado) throws SQLException {
		if (isColumnList(conn)) {
			return out(2, null);
		}
		List<String> falhas = texts(conn, "SELECT 'Registro rejeitado - CCO ' || r.CCO || ' - ' || r.TIPO_MOVIMENTO || ': '"
				+ " || COALESCE(e.DESCRICAO_CAMPO, '') || ' - ' || COALESCE(c.MENSAGEM_ERRO, '')"
				+ " FROM SIB_RETORNO_REGISTROS r LEFT JOIN SIB_RETORNO_ERROS e ON e.NRSEQ_REGISTRO = r.NRSEQ_REGISTRO"
				+ " LEFT JOIN SIB_RETORNO_ERROS_CAMPO c ON c.NRSEQ_CAMPO = e.NRSEQ_CAMPO"
				+ " WHERE r.NRSEQ_ARQUIVO = ? AND r.SIT_REGISTRO = 2 ORDER BY r.NRSEQ_REGISTRO, e.NRSEQ_CAMPO", arquivo);
		String tempo = texts(conn, "SELECT TO_CHAR(DTIMPORTACAO, 'dd/mm/yyyy hh24:mi:ss') FROM SIB_RETORNO_ARQUIVO WHERE NRSEQ_ARQUIVO = ?",
				arquivo).get(0);
		return out(2, fail(conn, RETURN_SENDER, tempo, "HEADER Importação do retorno SIB", falhas));
	}

	/**
	 * PCK_BENEF_ANS_IN35.PR_VALIDA_ARQUIVO_XML(file name, type, period, movement period, import
	 * time, OUT result): FALHA when that file was already imported and not yet removed, or when its
	 * movement period is after its period; else OK.
	 */
	public static ResultSet validaArquivoXml(Connection conn, String arquivo, String tipo, Integer periodo, Integer periodoMovimentacao,
			Timestamp importacao, String resultado) throws SQLException {
		if (isColumnList(conn)) {
			return out(6, null);
		}
		List<String> falhas = texts(conn, "SELECT 'Arquivo ' || NOARQUIVO || ' já importado em ' || TO_CHAR(DTIMPORTACAO, 'dd/mm/yyyy hh24:mi:ss')"
				+ " FROM SIB_RETORNO_CONFERENCIA_ARQ WHERE NOARQUIVO = ? UNION ALL SELECT 'Período de movimentação ' || ? || ' posterior ao período '"
				+ " || ? FROM DUAL WHERE ? > ?", arquivo, periodoMovimentacao, periodo, periodoMovimentacao, periodo);
		String tempo = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(importacao);
		return out(6, fail(conn, CONFERENCE_SENDER, tempo, "HEADER Validação do arquivo " + arquivo, falhas));
	}

	/**
	 * PCK_BENEF_ANS_IN35.PR_INSERE_SIB_RET_CONF(file sequence, OUT result): copies the file's
	 * SIB_CONFERENCIA rows into SIB_RETORNO_CONFERENCIA.
	 */
	public static ResultSet insereSibRetConf(Connection conn, Integer arquivo, String resultado) throws SQLException {
		if (isColumnList(conn)) {
			return out(2, null);
		}
		update(conn, "INSERT INTO SIB_RETORNO_CONFERENCIA (NRSEQ_ARQUIVO, CCO, CODIGOBENEFICIARIO, NOME, CPF, DATANASCIMENTO)"
				+ " SELECT ?, CCO, CODIGOBENEFICIARIO, NOME, CPF, DATANASCIMENTO FROM SIB_CONFERENCIA"
				+ " WHERE ARQUIVO = (SELECT NOARQUIVO FROM SIB_RETORNO_CONFERENCIA_ARQ WHERE NRSEQ_ARQUIVO = ?)", arquivo, arquivo);
		return out(2, "OK");
	}

	/**
	 * PCK_BENEF_ANS_IN35.PR_IMPORTA_CONFERENCIA_XML(file sequence, OUT result): FALHA, marking the
	 * file ERRO, when it has no beneficiary or one without name or birth date; else OK.
	 */
	public static ResultSet importaConferenciaXml(Connection conn, Integer arquivo, String resultado) throws SQLException {
		if (isColumnList(conn)) {
			return out(2, null);
		}
		List<String> falhas = texts(conn, "SELECT 'Beneficiário CCO ' || CCO || ': ' || CASE WHEN NOME IS NULL THEN 'nome' ELSE 'data de nascimento' END"
				+ " || ' não informado' FROM SIB_RETORNO_CONFERENCIA WHERE NRSEQ_ARQUIVO = ? AND (NOME IS NULL OR DATANASCIMENTO IS NULL)"
				+ " UNION ALL SELECT 'Arquivo sem beneficiários' FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM SIB_RETORNO_CONFERENCIA WHERE NRSEQ_ARQUIVO = ?)", arquivo, arquivo);
		String tempo = texts(conn, "SELECT TO_CHAR(DTIMPORTACAO, 'dd/mm/yyyy hh24:mi:ss') FROM SIB_RETORNO_CONFERENCIA_ARQ WHERE NRSEQ_ARQUIVO = ?",
				arquivo).get(0);
		String result = fail(conn, CONFERENCE_SENDER, tempo, "HEADER Importação da conferência SIB", falhas);
		if (!falhas.isEmpty()) {
			update(conn, "UPDATE SIB_RETORNO_CONFERENCIA_ARQ SET AOSTATUS_IMPORTACAO = 'ERRO' WHERE NRSEQ_ARQUIVO = ?", arquivo);
		}
		return out(2, result);
	}

	/** PCK_BENEF_ANS_IN35.PR_EXCLUI_CONFERENCIA_XML(): clears the imported conference. */
	public static void excluiConferenciaXml(Connection conn) throws SQLException {
		update(conn, "DELETE FROM SIB_RETORNO_CONFERENCIA");
		update(conn, "DELETE FROM SIB_RETORNO_CONFERENCIA_ARQ");
	}

	/**
	 * PCK_SIB.PR_IMPORTA_TRANSFERENCIA_XML(transfer sequence, import time text, OUT result): OK
	 * when the transfer has beneficiaries, else FALHA; STATUSPROCESSAMENTO records it.
	 */
	public static ResultSet importaTransferenciaXml(Connection conn, Integer transferencia, String tempo, String resultado) throws SQLException {
		if (isColumnList(conn)) {
			return out(3, null);
		}
		List<String> falhas = texts(conn, "SELECT 'Transferência ' || NOMEARQUIVO || ' sem beneficiários' FROM SIB_TRANSFERENCIA_TAB t"
				+ " WHERE NRSEQUENCIAL = ? AND NOT EXISTS (SELECT 1 FROM SIB_TRANSFERENCIA_CONFERENCIA c WHERE c.SEQTRANSFERENCIA = t.NRSEQUENCIAL)",
				transferencia);
		String result = fail(conn, CONFERENCE_SENDER, tempo, "HEADER Importação da transferência SIB", falhas);
		update(conn, "UPDATE SIB_TRANSFERENCIA_TAB SET STATUSPROCESSAMENTO = ? WHERE NRSEQUENCIAL = ?", falhas.isEmpty() ? "OK" : "ERRO",
				transferencia);
		return out(3, result);
	}

	/** Writes the failures, under a header line, and answers FALHA; with none, OK. */
	private static String fail(Connection conn, String sender, String tempo, String header, List<String> falhas) throws SQLException {
		if (falhas.isEmpty()) {
			return "OK";
		}
		falhas.add(0, header);
		for (String falha : falhas) {
			update(conn, "INSERT INTO FALHA_DE_PROCESSO (NOSENDER, NOGRUPO, NRTEMPO, TXFALHA) VALUES (?, 'Importação', ?, ?)", sender, tempo, falha);
		}
		return "FALHA";
	}

	private static List<String> texts(Connection conn, String sql, Object... parameters) throws SQLException {
		List<String> texts = new ArrayList<String>();
		try (PreparedStatement statement = prepare(conn, sql, parameters); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				texts.add(rs.getString(1));
			}
		}
		return texts;
	}

	private static void update(Connection conn, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = prepare(conn, sql, parameters)) {
			statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}

	/** H2 first calls a procedure on this connection only to learn its result's columns. */
	private static boolean isColumnList(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
	}

	/** A result of the given width whose last column is the OUT value; empty for a null value. */
	private static ResultSet out(int columns, String value) {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 1; i <= columns; i++) {
			rs.addColumn("P" + i, Types.VARCHAR, 255, 0);
		}
		if (value != null) {
			Object[] row = new Object[columns];
			row[columns - 1] = value;
			rs.addRow(row);
		}
		return rs;
	}
}
