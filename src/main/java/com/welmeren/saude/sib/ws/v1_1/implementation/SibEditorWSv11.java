package com.welmeren.saude.sib.ws.v1_1.implementation;

import com.melratro.common.util.file.FileUtils;
import com.melratro.common.util.xml.JaxbUtil;
import com.melratro.properties.FoundationProperties;
import com.melratro.properties.enumerations.FoundationPropertiesEnum;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Web service to read and rewrite the XML inside generated SIB ZIP files, located by the name in
 * fName.
 */
@Stateless
@WebService
public class SibEditorWSv11 {
	
	/**
	 * @param batchId id do lote a ser carregado. Atualmente não utilizando
	 * @param fName nome do arquivo com os dados a serem utilizados
	 * @return mensagem SIB contendo as informações do arquivo fName 
	 * 
	 * Serviço que realiza a leitura dos dados deles um arquivo SIB, tornando-as disponíveis na interface web
	 * 
	 */
	@WebMethod(operationName = "getSibMessage")
	public @WebResult(name = "mensagemSIB") MensagemSIB getSibMessage(@WebParam(name = "batchId") Integer batchId, 
			@WebParam(name = "fName") String fName) throws Exception {
		
		// The ZIP is "SIB" + fName with ".SBX" replaced by ".zip"; the XML inside it is expected
		// under the plain fName.
		System.out.println("SibEditorWS.getSibMessage() - Solicitação de Leitura de Dados de Arquivo do SIB!");
		
		String tempDirectory = System.getProperty("java.io.tmpdir");
		
		//Cria o nome padrão para o arquivo a ser aberto
		String fileName = "SIB".concat(fName).replace(".SBX", ".zip");
		
		//Cria um diretorio temporario para extrair o arquivo
		String tempDirectoryUnzip = tempDirectory + File.separator + "unzip"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The directory is not created here, so FileUtils.extract must create it.
		File filesTmp = new File(tempDirectoryUnzip);
		// Keeps the requested ZIP within the configured generated directory.
		File zipFile = resolveInside(FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), fileName);
		FileUtils.extract(zipFile, filesTmp);
		
		MensagemSIB msg = this.parserFile(tempDirectoryUnzip, fName);
		
		// Apaga os arquivos extraídos e o diretório temporário após a leitura
		for (File extracted : filesTmp.listFiles()) {
			extracted.delete();
		}
		filesTmp.delete();
		
		return msg;
	}
	
	/**
	 * @param mensagemSIB mensagem SIB a ser disponibilizada para download através da interface web 
	 * @param fName nome do arquivo utilizado na grava
	 * 
	 * Serviço responsável por realizar a gravação dos dados editados através de um arquivo
	 * O nome do arquivo será mantido
	 * 
	 */
	@WebMethod(operationName = "setSibMessage")
	public @WebResult(name = "confirmation") void setSibMessage(@WebParam(name = "fName") String fName,
			@WebParam(name = "mensagemSIB") MensagemSIB mensagemSIB) throws Exception {

		// The log text says getSibMessage although this is the write operation.
		System.out.println("SibEditorWS.getSibMessage() - Solicitação de Gravação de Dados de Arquivo do SIB!");
		
		String tempDirectory = System.getProperty("java.io.tmpdir");
		
		//Cria o nome padrão para o arquivo a ser aberto
		String fileName = "SIB".concat(fName).replace(".SBX", ".zip");
		
		// Called only to reject a file name that leaves the generated directory; the returned File
		// is not used.
		resolveInside(FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), fileName);
		
		StringWriter sw = (StringWriter) JaxbUtil.marshal(mensagemSIB, new StringWriter(), "iso-8859-1", new Class[] { MensagemSIB.class });
		String xml = sw.toString();
		
		String tempDirectoryUnzip = tempDirectory + File.separator + "zip"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File filesTmp = new File(tempDirectoryUnzip);
		// mkdirs also creates any missing parent directories.
		filesTmp.mkdirs();
		
		File xmlFile = resolveInside(tempDirectoryUnzip, fName);
		try (FileOutputStream fos = new FileOutputStream(xmlFile)) {
			fos.write(xml.getBytes("iso-8859-1"));
		}
		
		File[] files = { xmlFile };
		// The ZIP is written back to the generated directory under the same name, replacing the
		// edited file.
		FileUtils.zipFiles(files, FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), fileName);
		
		files[0].delete();
	}
	
	//Object para parse do objeto JAXB para extrair os dados do XML
	private MensagemSIB parserFile(String tempDirectory, String fileName) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance("com.welmeren.saude.sib.generated");
		Unmarshaller u = jc.createUnmarshaller();
		// Leitura do XML sem DTD e sem entidades externas
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = new FileInputStream(resolveInside(tempDirectory, fileName))) {
			return (MensagemSIB) u.unmarshal(xif.createXMLStreamReader(in));
		} catch (XMLStreamException | IOException e) {
			throw new JAXBException(e);
		}
	}
	
	//Resolve o arquivo dentro do diretorio informado, sem permitir sair dele
	private static File resolveInside(String baseDir, String name) throws IOException {
		// Both paths are canonicalised so that "..", redundant separators and symbolic links are
		// resolved before the comparison.
		File base = new File(baseDir + File.separator).getCanonicalFile();
		File target = new File(baseDir + File.separator + name).getCanonicalFile();
		// Rejects the base directory itself and anything that resolves outside it, e.g.
		// "../x.zip".
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("Nome de arquivo inválido: " + name);
		}
		return target;
	}
	
}
