/*
 * Supplies an R engine and names the context keys under which R status, version and path details
 * are stored.
 */
package dradelia.engine.R.provider;

import dradelia.engine.R.engine.IEngine;

public interface IREngineProvider {

	public final static String R = "R";

	public final static String R_STATUS = "R_STATUS";

	public final static String R_MANUAL = "R_MANUAL";

	public final static String R_VERSION = "R_VERSION";

	public final static String R_PATHS = "R_PATHS";

	public IEngine getEngine();

}
