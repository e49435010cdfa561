/*
 * Boots an OSGi framework found through ServiceLoader, installs the compiled project classes and
 * each bundle jar on the test class path, then checks the script engine and factory services they
 * register. startFramework runs once before the tests and stopFramework once after them. waitFor
 * finds a service by its objectClass plus an extra LDAP filter and fetches it through
 * getServiceObjects. The tests check that two engine lookups keep separate bindings and that the
 * factory describes ECMAScript and evaluates code.
 */
package com.velrator.javaxscriptengine.nashornext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Runs both services in Equinox with Felix SCR and the Eclipse runtime, as their callers use them.
 */
public class NashornProxyScriptEngineTest
{
	private static Framework fFramework;

	@BeforeClass
	public static void startFramework() throws Exception
	{
		final FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
		// With storage.clean set to onFirstInit, target/osgi is wiped when the framework first
		// initialises, so bundles cached by an earlier run are not reused.
		fFramework = factory.newFramework(Map.of("org.osgi.framework.storage", "target/osgi",
			"org.osgi.framework.storage.clean", "onFirstInit"));
		fFramework.start();
		final BundleContext context = fFramework.getBundleContext();
		// Location of the jar holding the framework implementation; it is skipped below because it
		// already runs as the framework itself.
		final String own = new File(factory.getClass().getProtectionDomain().getCodeSource().getLocation().toURI())
			.getPath();
		// The reference: prefix makes the framework use target/classes in place instead of copying
		// it, so the freshly compiled module is what gets tested.
		context.installBundle("reference:" + new File("target/classes").toURI());
		for (final String path : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			if (path.endsWith(".jar") && !path.equals(own))
			{
				try (JarFile jar = new JarFile(path))
				{
					// Only jars whose manifest declares a Bundle-SymbolicName are OSGi bundles;
					// plain library jars are left out.
					if (jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName") != null)
					{
						context.installBundle(new File(path).toURI().toString());
					}
				}
			}
		}
		// Started once all are installed, so each resolves against the others.
		for (final Bundle bundle : context.getBundles())
		{
			bundle.start();
		}
	}

	@AfterClass
	public static void stopFramework() throws Exception
	{
		fFramework.stop();
		fFramework.waitForStop(10000);
	}

	private static <T> T waitFor(final Class<T> type, final String filter) throws Exception
	{
		final BundleContext context = fFramework.getBundleContext();
		final ServiceTracker<T, T> tracker = new ServiceTracker<>(context,
			context.createFilter("(&(objectClass=" + type.getName() + ")" + filter + ")"), null);
		tracker.open();
		// Waits up to ten seconds, since components can register their services some time after
		// their bundles start; the reference is read before the tracker closes.
		tracker.waitForService(10000);
		final ServiceReference<T> reference = tracker.getServiceReference();
		tracker.close();
		// For a prototype-scoped service getServiceObjects yields a new object on each call, which
		// the second lookup in the first test depends on.
		return context.getServiceObjects(reference).getService();
	}

	@Test
	public void engineServiceEvaluatesScriptsInItsOwnEngine() throws Exception
	{
		final ScriptEngine engine = waitFor(ScriptEngine.class, "(engine.name=js)");
		engine.put("x", 20);
		engine.eval("var y = x * 2 + 2;");
		// 20 * 2 + 2 gives 42; comparing as a double accepts either an Integer or a Double result
		// from the script.
		assertEquals(42.0, ((Number) engine.get("y")).doubleValue(), 0);
		// A second lookup, this time by extension, must give an engine whose bindings never saw y.
		assertNull(waitFor(ScriptEngine.class, "(engine.extension=js)").get("y"));
	}

	@Test
	public void factoryServiceDescribesNashornAndHandsOutEngines() throws Exception
	{
		final ScriptEngineFactory factory = waitFor(ScriptEngineFactory.class, "(engine.name=ECMAScript)");
		assertEquals("ECMAScript", factory.getLanguageName());
		assertEquals("print(\"hi\")", factory.getOutputStatement("hi"));
		// The engine handed out by the factory must work on its own: 3 + 4 evaluates to 7.
		assertEquals(7.0, ((Number) factory.getScriptEngine().eval("3 + 4")).doubleValue(), 0);
	}
}
