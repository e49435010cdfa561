/*
 * Exposes the standalone Nashorn script engine factory as a prototype-scoped OSGi
 * ScriptEngineFactory service, so each consumer receives its own instance, ranked and named for
 * JavaScript lookup. Activation creates the wrapped Nashorn factory. Every interface method then
 * forwards unchanged to it, so all names, versions, syntax helpers and engines are exactly
 * Nashorn's. Any call made before init throws a NullPointerException, because the delegate is
 * still null.
 */
package com.velrator.javaxscriptengine.nashornext;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import org.eclipse.core.runtime.ILog;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Component class creating an instance of a {@link ScriptEngineFactory} that delegates operations to a Nashorn
 * instance.
 */
@Component(scope = ServiceScope.PROTOTYPE, service = ScriptEngineFactory.class, property = {
	"service.ranking:Integer=10",
	"engine.name:String=nashorn",
	"engine.name:String=Nashorn",
	"engine.name:String=js",
	"engine.name:String=JS",
	"engine.name:String=JavaScript",
	"engine.name:String=javascript",
	"engine.name:String=ECMAScript",
	"engine.name:String=ecmascript",
	"engine.extension:String=js"
})
public class NashornProxyScriptEngineFactory implements ScriptEngineFactory
{
	// The wrapped Nashorn factory; all ScriptEngineFactory calls forward to it once init has
	// assigned it.
	private ScriptEngineFactory fFactory;

	@Reference
	private ILog fLog;

	@Activate
	public void init()
	{
		// Run by the component runtime on activation, or called directly when this class is built
		// with new, as the proxy engine does; each call replaces the delegate with a fresh one.
		fFactory = new NashornScriptEngineFactory();
	}

	@Override
	public String getEngineName()
	{
		return fFactory.getEngineName();
	}

	@Override
	public String getEngineVersion()
	{
		return fFactory.getEngineVersion();
	}

	@Override
	public List<String> getExtensions()
	{
		return fFactory.getExtensions();
	}

	@Override
	public List<String> getMimeTypes()
	{
		return fFactory.getMimeTypes();
	}

	@Override
	public List<String> getNames()
	{
		return fFactory.getNames();
	}

	@Override
	public String getLanguageName()
	{
		return fFactory.getLanguageName();
	}

	@Override
	public String getLanguageVersion()
	{
		return fFactory.getLanguageVersion();
	}

	@Override
	public Object getParameter(final String key)
	{
		// Keys and values follow the javax.script contract, for example ScriptEngine.NAME, and are
		// answered by Nashorn.
		return fFactory.getParameter(key);
	}

	@Override
	public String getMethodCallSyntax(final String obj, final String m, final String... args)
	{
		return fFactory.getMethodCallSyntax(obj, m, args);
	}

	@Override
	public String getOutputStatement(final String toDisplay)
	{
		return fFactory.getOutputStatement(toDisplay);
	}

	@Override
	public String getProgram(final String... statements)
	{
		return fFactory.getProgram(statements);
	}

	@Override
	public ScriptEngine getScriptEngine()
	{
		// The engine comes entirely from the Nashorn factory, so any engine options are those of
		// its default configuration.
		return fFactory.getScriptEngine();
	}
}
