// Stand-in for the platform's MobileSearch: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.MobileSearchFilterValues;
import kd.bos.filter.FilterColumn;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;

/**
 * The search box of a mobile list; its items are the filter columns searched. Binding it runs the init
 * listeners; client requests focus, cancel and search call the other listeners.
 */
public class MobileSearch extends Container {
	private String billFormId;
	private String entityId;
	private ControlContext context;
	private String text;
	private LocaleString emptyText;
	private boolean multiKeySearch;
	private MobileSearchFilterValues mobileSearchFilterValues;
	private final List<Runnable> cancelListeners = new ArrayList<>();
	private final List<Runnable> focusListeners = new ArrayList<>();
	private final List<Consumer<MobileSearchInitEvent>> initListeners = new ArrayList<>();
	private final List<Consumer<MobileSearchTextChangeEvent>> textChangeListeners = new ArrayList<>();

	public MobileSearch() {
	}

	public MobileSearch(String key) {
		super(key);
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public String getText() {
		return text;
	}

	/** Sets the search text, also on the client. */
	public void setText(String text) {
		this.text = text;
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setText", text);
		}
	}

	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	public boolean isMultiKeySearch() {
		return multiKeySearch;
	}

	public MobileSearchFilterValues getMobileSearchFilterValues() {
		return mobileSearchFilterValues;
	}

	public void setMobileSearchFilterValues(MobileSearchFilterValues mobileSearchFilterValues) {
		this.mobileSearchFilterValues = mobileSearchFilterValues;
	}

	public void addMobileSearchCancelListener(Runnable l) {
		cancelListeners.add(l);
	}

	public void addMobileSearchFocusListener(Runnable l) {
		focusListeners.add(l);
	}

	public void addMobileSearchInitListener(Consumer<MobileSearchInitEvent> l) {
		initListeners.add(l);
	}

	public void addMobileSearchTextChangeListener(Consumer<MobileSearchTextChangeEvent> l) {
		textChangeListeners.add(l);
	}

	/** Runs the init listeners with the filter columns among the items. */
	@Override
	public void bindData(BindingContext bindingContext) {
		List<FilterColumn> columns = new ArrayList<>();
		for (Object item : getItems()) {
			if (item instanceof FilterColumn) {
				columns.add((FilterColumn) item);
			}
		}
		MobileSearchInitEvent e = new MobileSearchInitEvent(this, columns);
		for (Consumer<MobileSearchInitEvent> l : new ArrayList<>(initListeners)) {
			l.accept(e);
		}
	}

	/** Client request: the search box got the focus. */
	public void focus() {
		for (Runnable l : new ArrayList<>(focusListeners)) {
			l.run();
		}
	}

	/** Client request: the search was cancelled. */
	public void cancel() {
		this.text = null;
		for (Runnable l : new ArrayList<>(cancelListeners)) {
			l.run();
		}
	}

	/** Client request: the text typed. */
	public void search(String text) {
		this.text = text;
		MobileSearchTextChangeEvent e = new MobileSearchTextChangeEvent(this, text);
		for (Consumer<MobileSearchTextChangeEvent> l : new ArrayList<>(textChangeListeners)) {
			l.accept(e);
		}
	}
}
