/*
 * Names a script engine, evaluates script text, exposes the wrapped engine and shuts it down.
 */
package dradelia.engine.R.engine;

import javax.script.ScriptException;

public interface IEngine {
	public String getName();

	public Object getEngine();

	public Object eval(String script) throws ScriptException;

	public void end();
}
