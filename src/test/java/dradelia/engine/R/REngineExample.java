package dradelia.engine.R;

import dradelia.engine.R.engine.IEngine;
import dradelia.engine.R.provider.IREngineProvider;
import dradelia.engine.R.provider.internal.REngineProviderContextFunction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;

/**
 * Does the e4 application's part: asks its context for the provider, then evaluates each R
 * expression given as an argument or, without arguments, on a line of standard input.
 */
public class REngineExample {

	public static IEclipseContext createApplicationContext() {
		IEclipseContext context = EclipseContextFactory.create();
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(context);
		context.set(MApplication.class, application);
		// As the bundle's OSGi component registers it in a real host.
		context.set(IREngineProvider.class.getName(), new REngineProviderContextFunction());
		return context;
	}

	public static void main(String[] args) throws Exception {
		IEclipseContext context = createApplicationContext();
		IREngineProvider provider = context.get(IREngineProvider.class);
		System.out.println("R_STATUS: " + context.get(IREngineProvider.R_STATUS));
		IEngine engine = provider.getEngine();
		System.out.println("R: " + (engine != null ? engine.getName() : null));
		System.out.println("R_VERSION: " + context.get(IREngineProvider.R_VERSION));
		System.out.println("R_PATHS: " + context.get(IREngineProvider.R_PATHS));
		if (engine != null) {
			Iterable<String> lines = args.length > 0 ? Arrays.asList(args)
					: new BufferedReader(new InputStreamReader(System.in)).lines()::iterator;
			for (String line : lines) {
				System.out.println(line + " -> " + engine.eval(line));
			}
		}
		context.dispose();
	}

}
