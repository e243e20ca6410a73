/*
 * Starts the embedded server and checks two things. Each expected bean must appear among the
 * container's deployment ids, and the editor endpoint must serve a WSDL that names setSibMessage.
 */
package jboss;

import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.openejb.BeanContext;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;
import org.junit.Test;

public class SibServerTest {

	@Test
	public void deploysEveryBeanAndPublishesTheEditor() throws Exception {
		SibServer.start();
		List<String> deployed = new ArrayList<String>();
		// The ids are turned into strings so a failed check can list every deployed bean.
		for (BeanContext bean : SystemInstance.get().getComponent(ContainerSystem.class).deployments()) {
			deployed.add(String.valueOf(bean.getDeploymentID()));
		}
		for (String bean : new String[] { "ejb/SibConnectorLocal", "ConferenceFilesBean", "SibEditorWSv11", "GenerationSIBMDB",
				"GenerationNewSIBMDB", "ReturnSIBMDB" }) {
			assertTrue(bean + " in " + deployed, deployed.contains(bean));
		}
		// The \A delimiter reads the whole WSDL as one token.
		try (Scanner wsdl = new Scanner(new URL(SibServer.EDITOR_URL + "?wsdl").openStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(wsdl.next().contains("setSibMessage"));
		}
	}
}
