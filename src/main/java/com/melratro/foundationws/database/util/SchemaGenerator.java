/*
 * Writes Hibernate DDL scripts for annotated entity classes without running them against a
 * database. The constructor registers each class named in classes on a fresh configuration, and
 * main builds one generator per entry of packages, numbering each output file with a running
 * counter.
 */
package com.melratro.foundationws.database.util;

import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

@SuppressWarnings("deprecation")
public class SchemaGenerator {

	private AnnotationConfiguration cfg = new AnnotationConfiguration();

	static final String[] packages = new String[] { "com.welmeren.saude.sib.entity" };

	static final String[] classes = new String[] { "com.welmeren.saude.sib.entity.SibConferencia" };

	public SchemaGenerator(String packageName) throws Exception {

		cfg.setProperty("hibernate.hbm2ddl.auto", "create");

		// Carrega as classes anotadas para ser feito o DDL
		for (int i = 0; i < classes.length; i++) {
			cfg.addAnnotatedClass(Class.forName(classes[i]));
		}
	}

	public static void main(String[] args) throws Exception {
		int cont = 0;
		for (String pack : packages) {
			SchemaGenerator gen = new SchemaGenerator(pack);
			gen.generate(DialectEnum.SQLSERVER, ++cont);
		}
	}

	private void generate(DialectEnum dialect, int cont) {
		// Set before the SchemaExport is built, since the export reads the dialect from this
		// configuration.
		cfg.setProperty("hibernate.dialect", dialect.getDialectClass());
		SchemaExport export = new SchemaExport(cfg);

		export.setDelimiter(";");
		// For SQLSERVER with counter 1 this yields c:/temp/ddl_sqlserver_1_.sql; the counter keeps
		// files from successive generators apart.
		export.setOutputFile("c:/temp/ddl_" + dialect.name().toLowerCase() + "_" + cont + "_" + ".sql");
		// imprime o sql sem executa-lo contra a base de dados
		export.execute(true, false, false, false);
	}

	private enum DialectEnum {

		ORACLE("org.hibernate.dialect.Oracle10gDialect"), PROGRESS("org.hibernate.dialect.ProgressDialect"), SQLSERVER(
				"org.hibernate.dialect.SQLServerDialect");

		private String dialectClass;

		DialectEnum(final String dialectClass) {
			this.dialectClass = dialectClass;
		}

		public String getDialectClass() {
			return dialectClass;
		}

	}
}
