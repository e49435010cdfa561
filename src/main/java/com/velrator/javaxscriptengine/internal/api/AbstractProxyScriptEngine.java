/*
 * Forwards every ScriptEngine call unchanged to one delegate engine that a subclass supplies
 * through createEngine. The delegate is built only when init runs and is kept in fEngine, so init
 * must be called before any eval, binding or context method. Calling init again swaps in a fresh
 * engine and drops the old one's state.
 */
package com.velrator.javaxscriptengine.internal.api;

import java.io.Reader;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;

/**
 * Base class of a {@link ScriptEngine} that delegates every operation to an engine made by {@link #createEngine()}.
 */
public abstract class AbstractProxyScriptEngine implements ScriptEngine
{
	/**
	 * Null until init runs; bindings, context and evaluated variables all live in this delegate,
	 * not in the proxy itself.
	 */
	private ScriptEngine fEngine;

	/**
	 * @return a new engine that this instance delegates to
	 */
	protected abstract ScriptEngine createEngine();

	/**
	 * Calls createEngine on every invocation, so a second call replaces the delegate and loses any
	 * values put into the previous one.
	 */
	public void init()
	{
		fEngine = createEngine();
	}

	@Override
	public Object eval(final String script, final ScriptContext context) throws ScriptException
	{
		return fEngine.eval(script, context);
	}

	@Override
	public Object eval(final Reader reader, final ScriptContext context) throws ScriptException
	{
		return fEngine.eval(reader, context);
	}

	@Override
	public Object eval(final String script) throws ScriptException
	{
		return fEngine.eval(script);
	}

	@Override
	public Object eval(final Reader reader) throws ScriptException
	{
		return fEngine.eval(reader);
	}

	@Override
	public Object eval(final String script, final Bindings n) throws ScriptException
	{
		return fEngine.eval(script, n);
	}

	@Override
	public Object eval(final Reader reader, final Bindings n) throws ScriptException
	{
		return fEngine.eval(reader, n);
	}

	@Override
	public void put(final String key, final Object value)
	{
		fEngine.put(key, value);
	}

	@Override
	public Object get(final String key)
	{
		return fEngine.get(key);
	}

	@Override
	public Bindings getBindings(final int scope)
	{
		return fEngine.getBindings(scope);
	}

	@Override
	public void setBindings(final Bindings bindings, final int scope)
	{
		fEngine.setBindings(bindings, scope);
	}

	@Override
	public Bindings createBindings()
	{
		return fEngine.createBindings();
	}

	@Override
	public ScriptContext getContext()
	{
		return fEngine.getContext();
	}

	@Override
	public void setContext(final ScriptContext context)
	{
		fEngine.setContext(context);
	}

	@Override
	public ScriptEngineFactory getFactory()
	{
		// Returns the delegate's factory, so callers see the factory of the wrapped engine rather
		// than one describing this proxy.
		return fEngine.getFactory();
	}
}
