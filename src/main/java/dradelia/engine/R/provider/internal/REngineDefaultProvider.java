/*
 * Starts a JRI-backed R engine in a background job and publishes it, along with diagnostic values,
 * in the application's top Eclipse context. After injection, initialize finds the application
 * context and stores a dependency status string under R_STATUS. It then schedules a job that
 * starts R only when that status is null. getEngine waits for that job, so callers normally get
 * the finished result, which is null when the checks failed or R did not start. The engine is shut
 * down when the provider is disposed.
 */
package dradelia.engine.R.provider.internal;

import dradelia.engine.R.R;
import dradelia.engine.R.engine.IEngine;
import dradelia.engine.R.provider.IREngineProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.rosuda.JRI.Rengine;

public class REngineDefaultProvider implements IREngineProvider {

	private static final String VANILLA_FLAG = "--vanilla";

	private static final String JRI_IGNORE_FLAG = "jri.ignore.ule";

	private static final String JRI_IGNORE_FLAG_VALUE = "yes";

	private static final String R_HOME = "R_HOME";

	private static final String BINARIES_DIRECTORY = "bin";

	private static final String LIBRARIES_DIRECTORY = "library";

	private static final String R_VERSION_CMD = "R.version.string";

	private static final String R_JRI_CMD = "system.file(\"jri\",package=\"rJava\")";

	@Inject
	private IEclipseContext context;

	private IEclipseContext topContext;

	private R engine;

	private Job job;

	/**
	 * Order matters: topContext must be set before the status is stored, and the status must be
	 * stored before the job reads it.
	 */
	@PostConstruct
	private void initialize() {
		System.out.println("initialize"); //$NON-NLS-1$
		getTopContext();
		saveRStatus();
		createEngineJob(R);
	}

	private void getTopContext() {
		MApplication application = context
				.get(MApplication.class);
		topContext = application.getContext();
	}

	@Override
	public IEngine getEngine() {
		try {
			job.join();
		} catch (InterruptedException e) {
			// ignore
		}
		// Reads the context rather than the field; if the wait is interrupted, it returns whatever
		// is stored at that moment, which may be nothing yet.
		return (IEngine) topContext.get(R);
	}

	private void saveRStatus() {
		String status = checkDependenciesStatus();
		topContext.set(R_STATUS, status);
	}

	/**
	 * Returns null when JRI is loaded, its version matches, and R_HOME names a readable directory
	 * containing bin and library; otherwise returns a short reason.
	 */
	private String checkDependenciesStatus() {
		System.setProperty(JRI_IGNORE_FLAG, JRI_IGNORE_FLAG_VALUE);
		try {
			if (!Rengine.jriLoaded) {
				return "Invalid jri";
			}
			if (!Rengine.versionCheck()) {
				return "Invalid jri version";
			}
			if (System.getenv(R_HOME) == null) {
				return "R_HOME not detected";
			}
			if (validateR_HOME()) {
				return null;
			}
			return "Invalid R_HOME";
		} catch (UnsatisfiedLinkError error) {
			return "Invalid jri";
		}
	}

	private boolean validateR_HOME() {
		String home = System.getenv(R_HOME);
		File dir = new File(home);
		if (!dir.exists()) {
			return false;
		}
		if (!dir.canRead()) {
			return false;
		}
		if (!dir.isDirectory()) {
			return false;
		}
		List<String> files = Arrays.asList(dir.list());
		if (!(files.contains(BINARIES_DIRECTORY) && (files
				.contains(LIBRARIES_DIRECTORY)))) {
			return false;
		}
		return true;
	}

	private void createEngineJob(final String name) {
		job = new Job(name) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				createEngine();
				// Succeeds only if createEngine stored an engine under the same key, since name is
				// R here.
				return topContext.get(name) != null ? Status.OK_STATUS
						: Status.CANCEL_STATUS;
			}
		};
		job.schedule();
	}

	private void createEngine() {
		Rengine rengine = getRengine();
		engine = rengine != null ? new R(rengine) : null;
		topContext.set(R, engine);
	}

	private Rengine getRengine() {
		Rengine result = null;
		// R starts only when the status checks found no problem; it runs with --vanilla, no main
		// loop and no callbacks.
		if (topContext.get(R_STATUS) == null) {
			result = new Rengine(new String[] { VANILLA_FLAG }, false, null);
			if (!result.waitForR()) {
				result = null;
			} else {
				String rVersion = result.eval(R_VERSION_CMD).asString();
				String rJRI = result.eval(R_JRI_CMD).asString();
				String rHome = System.getenv(R_HOME);
				topContext.set(R_VERSION, rVersion);
				topContext.set(R_PATHS, MessageFormat.format(
						"{0}\n\nJRI:\n{1}\n\nR_HOME:\n{2}", rVersion, rJRI,
						rHome));
			}
		}
		return result;
	}

	@PreDestroy
	public void end() {
		if (engine != null) {
			engine.end();
		}
	}

}
