package dradelia.engine.R;

import dradelia.engine.R.engine.IEngine;

import javax.script.ScriptException;

import org.rosuda.JRI.Rengine;

public class R implements IEngine {

	public static final String ID = "R";

	private Rengine rengine;
	private String name;

	private R() {
		this.rengine = null;
		this.name = ID;
	}

	public R(Rengine rengine) {
		this();
		assert rengine != null;
		this.rengine = rengine;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getEngine() {
		return rengine;
	}

	@Override
	public Object eval(String script) throws ScriptException {
		return rengine.eval(script);
	}

	@Override
	public void end() {
		rengine.end();
	}

}
