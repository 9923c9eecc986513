/*
 * Each test starts REngineExample in a child JVM with the single expression 1+2 and checks that
 * the provider refuses to start R with a given status. The tests differ in the R_HOME value in the
 * child's environment and in whether the parent's library path is passed on. run assembles the
 * command from the parent's own java binary and class path, then returns the child's merged output
 * after checking that it exited with 0. assertNotStarted requires that output to match exactly.
 */
package dradelia.engine.R.provider.internal;

import static org.junit.Assert.assertEquals;

import dradelia.engine.R.REngineExample;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs the example in a JVM of its own for each case, since JRI's native library loads once a JVM.
 */
public class DependencyChecksTest {

	/**
	 * Passing the parent's library path lets the child find JRI; a test that leaves this option
	 * out gets the JVM's default path instead.
	 */
	private static final String JRI_PATH = "-Djava.library.path=" + System.getProperty("java.library.path");

	private static String run(String rHome, String... jvmOptions) throws Exception {
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of(REngineExample.class.getName(), "1+2"));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// The child's environment starts as a copy of this process's environment, so R_HOME must
		// be removed explicitly to test the unset case.
		if (rHome == null) {
			builder.environment().remove("R_HOME");
		} else {
			builder.environment().put("R_HOME", rHome);
		}
		Process process = builder.start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a nonzero exit shows what the child printed.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	private static void assertNotStarted(String status, String output) {
		// Because the engine is null, the example skips its evaluation loop, so no "1+2 ->" line
		// may follow.
		assertEquals("initialize\nR_STATUS: " + status + "\nR: null\nR_VERSION: null\nR_PATHS: null\n", output);
	}

	@Test
	public void jriNotOnLibraryPath() throws Exception {
		assertNotStarted("Invalid jri", run(System.getenv("R_HOME")));
	}

	@Test
	public void rHomeUnset() throws Exception {
		assertNotStarted("R_HOME not detected", run(null, JRI_PATH));
	}

	@Test
	public void rHomeWithoutBinAndLibrary() throws Exception {
		assertNotStarted("Invalid R_HOME", run(System.getProperty("user.dir"), JRI_PATH));
	}

}
