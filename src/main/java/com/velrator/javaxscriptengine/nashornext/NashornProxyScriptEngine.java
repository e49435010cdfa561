/*
 * Presents a prototype-scoped OSGi script engine registered under several JavaScript names and the
 * js extension, whose engines come from a Nashorn-backed factory. Activation first builds and
 * initializes that factory, then runs the inherited initialization, and createEngine draws each
 * new engine from the factory.
 */
package com.velrator.javaxscriptengine.nashornext;

import com.velrator.javaxscriptengine.internal.api.AbstractProxyScriptEngine;

import javax.script.ScriptEngine;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Component class creating an instance of a {@link javax.script.ScriptEngine} that delegates operations to a Nashorn
 * instance.
 */
@Component(scope = ServiceScope.PROTOTYPE, service = ScriptEngine.class, property = {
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
public class NashornProxyScriptEngine extends AbstractProxyScriptEngine
{
	// Null until init runs, so createEngine must not be reached before activation.
	private NashornProxyScriptEngineFactory fFactory;

	@Override
	protected ScriptEngine createEngine()
	{
		return fFactory.getScriptEngine();
	}

	@Override
	@Activate
	public void init()
	{
		// The factory is constructed directly rather than obtained from the component runtime, so
		// its init has to be called by hand to create its Nashorn delegate before super.init()
		// runs.
		fFactory = new NashornProxyScriptEngineFactory();
		fFactory.init();
		super.init();
	}
}
