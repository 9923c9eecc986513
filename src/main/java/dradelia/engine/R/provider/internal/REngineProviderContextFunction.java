/*
 * Builds the R engine provider on demand by creating it through injection in the requesting
 * context, then also registers it in the application context under the IREngineProvider type.
 */
package dradelia.engine.R.provider.internal;

import dradelia.engine.R.provider.IREngineProvider;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

public class REngineProviderContextFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// Injection runs the provider's setup, which checks dependencies and schedules R startup.
		IREngineProvider rEngineProvider = ContextInjectionFactory.make(
				REngineDefaultProvider.class, context);
		MApplication application = context
				.get(MApplication.class);
		IEclipseContext applicationContext = application.getContext();
		applicationContext.set(IREngineProvider.class, rEngineProvider);
		return rEngineProvider;
	}

}
