// Stand-in for the JBoss server that runs this module, which can't be had here. It boots an
// embedded EJB container (Apache OpenEJB, with ActiveMQ for JMS, Hibernate for JPA and CXF for SOAP)
// with the module deployed, its data sources and queues, and the settings the module reads; then
// it starts the conference timer once, as the front end that calls this module does.
package jboss;

import com.welmeren.saude.sib.business.timer.ConferenceFilesLocal;

import unicoo.UnicooDatabase;

import java.io.File;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.embeddable.EJBContainer;

import org.apache.log4j.BasicConfigurator;

public class SibServer {

	public static final String MODULE = "sib-service";
	public static final String EDITOR_URL = "http://127.0.0.1:4204/" + MODULE + "/SibEditorWSv11";
	/** One H2 database in Oracle mode behind both data sources. */
	public static final String DATABASE_URL = "jdbc:h2:mem:sib;MODE=Oracle;DB_CLOSE_DELAY=-1";

	private static EJBContainer container = null;
	// every run of an EJB timer is logged by the container's scheduler at FINE
	private static final Logger timerRuns = Logger.getLogger("org.apache.openejb.quartz.core.JobRunShell");

	/**
	 * Starts the server once per JVM; the system properties already set win over the defaults.
	 */
	public static synchronized EJBContainer start() throws Exception {
		if (container != null) {
			return container;
		}
		setDefault("sib.connector", "UNICOO");
		setDefault("sib.ans", "123456");
		setDefault("sib.ans.cnpj", "03589068000146");
		setDefault("sib.generated.dir", new File("target/sib/generated").getAbsolutePath());
		setDefault("sib.upload.return.dir", new File("target/sib/return").getAbsolutePath());
		setDefault("tiss.ini", new File("stubs/tiss.ini").getAbsolutePath());
		setDefault("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,com.welmeren,com.melratro");
		BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.FINE);
		timerRuns.addHandler(handler);
		timerRuns.setLevel(Level.FINE);
		new File(System.getProperty("sib.generated.dir")).mkdirs();
		new File(System.getProperty("sib.upload.return.dir")).mkdirs();

		UnicooDatabase.load(DATABASE_URL);

		Properties properties = new Properties();
		properties.put(EJBContainer.MODULES, new File("target/classes"));
		dataSource(properties, "FoundationDS", "new://Resource?type=DataSource");
		dataSource(properties, "UnicooDS", "new://Resource?type=DataSource&aliases=java:/UnicooDS");
		// the JBoss-only MDB property DLQMaxResent is accepted and ignored
		properties.put("Default MDB Container.FailOnUnknownActivationSpec", "false");
		// JBoss's JPA provider, Hibernate, on the Oracle dialect; it adds the missing tables
		properties.put("javax.persistence.provider", "org.hibernate.ejb.HibernatePersistence");
		properties.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
		properties.put("hibernate.hbm2ddl.auto", "update");
		properties.put("openejb.jpa.init-entitymanager", "true");
		properties.put("openejb.embedded.remotable", "true");
		properties.put("httpejbd.port", "4204");
		container = EJBContainer.createEJBContainer(properties);

		((ConferenceFilesLocal) container.getContext().lookup("java:global/" + MODULE + "/ConferenceFilesBean")).startTimer("SIB");
		return container;
	}

	private static void dataSource(Properties properties, String id, String definition) {
		properties.put(id, definition);
		properties.put(id + ".JdbcDriver", "org.h2.Driver");
		properties.put(id + ".JdbcUrl", DATABASE_URL);
		properties.put(id + ".UserName", "sa");
		properties.put(id + ".Password", "");
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/**
	 * Runs the server until it is stopped (Ctrl-C).
	 */
	public static void main(String[] args) throws Exception {
		final EJBContainer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.close();
			}
		});
		System.out.println("SIB service started; editor at " + EDITOR_URL + "?wsdl");
		Thread.currentThread().join();
	}
}
