// Stand-in for the platform's CreateListColumnsListener: plain; only the members this project calls.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

/** Called while a list builds its columns. */
@FunctionalInterface
public interface CreateListColumnsListener {

	void createListColumns(BeforeCreateListColumnsArgs args);
}
