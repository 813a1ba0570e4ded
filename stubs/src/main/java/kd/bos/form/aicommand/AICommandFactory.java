// Stand-in for the platform's AICommandFactory: plain; only the members this project calls.
package kd.bos.form.aicommand;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import kd.bos.entity.api.AICommandParameter;
import kd.bos.form.IFormView;

/** Finds the invoker of an AI command by its action name, from the commands the host registered. */
public class AICommandFactory {

	private static final Map<String, BiFunction<AICommandParameter, IFormView, IAICommandInvoker>> COMMANDS =
			new ConcurrentHashMap<>();

	private AICommandFactory() {
	}

	/** Host-facing: registers the command of an action name. */
	public static void register(String actionName, BiFunction<AICommandParameter, IFormView, IAICommandInvoker> command) {
		COMMANDS.put(actionName, command);
	}

	/** The invoker of the action; an unknown action tells the user so when invoked. */
	public static IAICommandInvoker createCmdInvoker(String actionName, AICommandParameter parameter, IFormView view) {
		BiFunction<AICommandParameter, IFormView, IAICommandInvoker> command = COMMANDS.get(actionName);
		if (command == null) {
			return () -> view.showErrorNotification("Unknown AI command: " + actionName);
		}
		return command.apply(parameter, view);
	}
}
