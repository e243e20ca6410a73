/*
 * Gives callers Oracle connections in two ways: getConnection asks the container for a pooled
 * connection under the JNDI name java:/UnicooDS, and getConnection2 opens a direct thin-driver
 * connection from the static server, base, user and password fields. getConnection2 has usable
 * settings only after at least one instance has been constructed. main is a separate check that
 * uses its own fixed settings and reads none of the fields.
 */
package com.welmeren.saude.sib.business.unicoo;

import br.gov.ans.tiss.nucleo.BolsaPropriedadesTiss;

import com.melratro.saude.egp.util.StNivelLog;
import com.melratro.saude.egp.util.Utilitarios;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ConexaoDb 
{
	private static Logger log = Logger.getLogger(ConexaoDb.class);
	/**
	 * Shared by all instances and null until the constructor has run once.
	 */
	private static String server  = null;
	private static String base = null;
	private static String usuario = null;
	private static String senha =null;
	
	
	private static  java.sql.Connection connection = null;
	
    /**
     * Shifts each character by an offset that cycles from 13 to 18 with its 1-based position: i=1
     * gives 1%6+12=13, i=6 gives 0, which becomes 6, so 18, and i=7 starts again at 13. The
     * XMSDES-CRIPT branch adds the offset and any other value subtracts it, so 'A' (65) in first
     * position becomes 'N' (78). An empty string comes back unchanged, and a null one throws at
     * length().
     */
    private static String cript(String  mStr, String  mOperacao)
	  {
		   String res = mStr;
		   int TamanhoString = mStr.length();
		   int TamanhoChave = 6;
		   int posLetra = 0;
		   int pos = 0;
		   int i = 0;   
		   for (i=1;i < (TamanhoString+1);i++){
			   pos = (i%TamanhoChave);
			   if (pos == 0) {pos=TamanhoChave;}
			   pos =pos + 12;
			   if (mOperacao == "XMSDES-CRIPT")
			   {
				  posLetra= (int)(res.charAt(i-1))+pos;
			   }
			   else{
				   
				  posLetra= (int)(res.charAt(i-1))-pos;
			   }
			   // Only index i-1 is replaced, so the next iteration still reads an unshifted
			   // character at index i.
			   res = res.substring(0,i-1)+(char)posLetra+res.substring( i,TamanhoString );
		   }		
		   return res;
	  }
   /**
    * Reads the server, base and user properties and decodes the password with cript. Because the
    * fields are static, this affects every instance.
    */
   public ConexaoDb() 
	{
		
		

	      server  = BolsaPropriedadesTiss.getInstance().getProperty("melratro.conexaodb.server");
	      base = BolsaPropriedadesTiss.getInstance().getProperty("melratro.conexaodb.base");
		usuario = BolsaPropriedadesTiss.getInstance().getProperty("melratro.conexaodb.username");
		senha =cript(BolsaPropriedadesTiss.getInstance().getProperty("melratro.conexaodb.password"), "XMSDES-CRIPT");
		
	}
	

	public java.sql.Connection getConnection() throws SQLException
	{		

		if(connection!=null && !connection.isClosed())
			return connection;


	        Context ctx = null; 

	    // A failed lookup or pool error is printed and passed on to the caller as an SQLException.
	    try {  
	            ctx = new InitialContext();
	            // Each call that reaches this point gets a fresh connection from the pool, and
	            // closing it is left to the caller.
	            DataSource ds = (DataSource)ctx.lookup("java:/UnicooDS");
				return ds.getConnection();
	         }  
	     catch(Exception ex) { 
				System.out.println("Contexto não Encontrado");
				ex.printStackTrace();
				throw new SQLException(ex.getMessage(), ex);
			}  
	}
	
	
	public java.sql.Connection getConnection2() throws SQLException 
	{
		java.sql.Connection conexao = null;
		String driverName = "oracle.jdbc.driver.OracleDriver";
		

		try 
		{
			// Loads the Oracle driver class so DriverManager can find it. If the class is missing,
			// the second catch wraps the failure as an SQLException.
			Class.forName(driverName);

			// Builds the URL as jdbc:oracle:thin:@ + server + ":" + base, so server dbhost and
			// base ORCL give jdbc:oracle:thin:@dbhost:ORCL. Fields that were never set appear as
			// the text null.
			conexao = DriverManager.getConnection("jdbc:oracle:thin:@" + server + ":" + base,usuario,senha);
			Utilitarios.loga_eventos("com.melratro.saude.egp.util.ConexaoDb", "Conexao Oracle Estabelecida", StNivelLog.STGERAL); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (SQLException e) 
		{
		
			Utilitarios.loga_eventos("com.melratro.saude.egp.util.ConexaoDb", "ConexaoDB: Erro na conexão com o banco de dados: " + e.getLocalizedMessage(), StNivelLog.STERRO); //$NON-NLS-1$ //$NON-NLS-2$
			log.error(e);
			
			// The error is rethrown after logging, so the caller still gets the original
			// exception.
			throw e;
		} 
		catch (ClassNotFoundException e) 
		{
			Utilitarios.loga_eventos("com.melratro.saude.egp.util.ConexaoDb", "ConexaoDB: Classe não encontrada: " + e.getLocalizedMessage(), StNivelLog.STERRO); //$NON-NLS-1$ //$NON-NLS-2$
			throw new SQLException(e.getMessage(), e);
		}

		return conexao;
	}

	
	/**
	 * Connects with fixed settings, runs one query and prints every NAME value. Either exception
	 * ends the method with no output.
	 */
	public static void main (String[] args)
	{
		java.sql.Connection conexao = null;
		String driverName = "oracle.jdbc.driver.OracleDriver";
		try 
		{
			Class.forName(driverName);

			conexao = DriverManager.getConnection("jdbc:oracle:thin:@db.example:1521:oracle10","<username>","<password>");

			Statement stmt = conexao.createStatement();
			ResultSet  rs =stmt.executeQuery("SELECT ID, NAME FROM WS_SYSTEMUSER");
			
			System.out.println("encerrando!");
			
			
			while ( rs.next())
			{
				System.out.println(rs.getString("NAME"));
				
			}
			conexao.close();
			
		}
		catch (SQLException e) 
		{
		
			
		} 
		catch (ClassNotFoundException e) 
		{
			
		}
		
	}

}
