/*
 * These tests drive the provider through REngineExample's context, where the first lookup of the
 * provider runs REngineProviderContextFunction. getEngine then starts R and publishes the engine,
 * version and paths as context values. The test evaluates a scalar and a vector, and disposing the
 * context must end the engine's thread. The second test reads the built bundle's manifest and
 * declarative-services descriptor from target/classes. It checks that the component provides the
 * context function under the provider's interface name. Both tests need R installed and a prior
 * build.
 */
package dradelia.engine.R.provider.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dradelia.engine.R.REngineExample;
import dradelia.engine.R.engine.IEngine;
import dradelia.engine.R.provider.IREngineProvider;

import java.io.File;
import java.io.FileInputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.Test;
import org.rosuda.JRI.REXP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class REngineDefaultProviderTest {

	@Test
	public void providerStartsREvaluatesAndEndsItWithTheContext() throws Exception {
		IEclipseContext context = REngineExample.createApplicationContext();
		IREngineProvider provider = context.get(IREngineProvider.class);
		assertTrue(provider instanceof REngineDefaultProvider);
		// The provider created by the context function is stored as a local value under the
		// interface name, so later lookups get the same instance.
		assertSame(provider, context.getLocal(IREngineProvider.class.getName()));
		// Before getEngine is called, no status has been published.
		assertNull(context.get(IREngineProvider.R_STATUS));

		IEngine engine = provider.getEngine();
		assertEquals("R", engine.getName());
		assertSame(engine, context.get(IREngineProvider.R));
		String version = (String) context.get(IREngineProvider.R_VERSION);
		assertTrue(version, version.startsWith("R version "));
		// R_PATHS joins the version, the JRI library path and R_HOME under blank-line-separated
		// headings, so R_HOME must be set in the test environment.
		assertEquals(version + "\n\nJRI:\n" + System.getProperty("java.library.path")
				+ "\n\nR_HOME:\n" + System.getenv("R_HOME"),
				context.get(IREngineProvider.R_PATHS));
		// eval returns an Object, and here it is JRI's REXP. A delta of 0 demands exact values.
		assertEquals(3.0, ((REXP) engine.eval("1+2")).asDouble(), 0);
		assertArrayEquals(new double[] { 1, 2, 3 },
				((REXP) engine.eval("c(1, 2, 3)")).asDoubleArray(), 0);

		// The engine object is a Thread, so its end can be observed after the context is disposed.
		Thread rengine = (Thread) engine.getEngine();
		context.dispose();
		// Waiting at most 10 seconds makes a hanging engine fail the assertion instead of blocking
		// the test run.
		rengine.join(10000);
		assertFalse(rengine.isAlive());
	}

	@Test
	public void bundleComponentRegistersTheContextFunctionUnderTheProviderKey() throws Exception {
		File classes = new File("target/classes");
		// The Service-Component header gives the descriptor's path relative to the classes folder.
		String descriptor = new Manifest(new FileInputStream(new File(classes, "META-INF/MANIFEST.MF")))
				.getMainAttributes().getValue("Service-Component");
		Document component = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(classes, descriptor));
		assertEquals(REngineProviderContextFunction.class.getName(), attribute(component, "implementation", "class"));
		assertEquals(IContextFunction.class.getName(), attribute(component, "provide", "interface"));
		assertEquals(IContextFunction.SERVICE_CONTEXT_KEY, attribute(component, "property", "name"));
		assertEquals(IREngineProvider.class.getName(), attribute(component, "property", "value"));
	}

	private static String attribute(Document document, String element, String name) {
		// Only the first element with that tag is read. If the tag is absent, item(0) yields null
		// and getAttribute throws.
		return ((Element) document.getElementsByTagName(element).item(0)).getAttribute(name);
	}

}
