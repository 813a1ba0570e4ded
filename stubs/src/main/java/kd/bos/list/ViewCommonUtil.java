// Stand-in for the platform's ViewCommonUtil: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;

/** Helpers of the list views: the column args of a list or container, and the entries its columns show. */
public final class ViewCommonUtil {

	private ViewCommonUtil() {
	}

	/** The columns of a list (its items, nested containers included), sorted into plain, merged and grouped. */
	public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList billList) {
		BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(billList);
		collect(billList.getItems(), args);
		return args;
	}

	/** The columns of a container added to a list (for example the analysis view). */
	public static BeforeCreateListColumnsArgs createContainerListColumns(Container container, ControlContext context) {
		BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(container);
		collect(container.getItems(), args);
		return args;
	}

	private static void collect(List<Control> items, BeforeCreateListColumnsArgs args) {
		for (Control item : items) {
			if (item instanceof MergeListColumn) {
				args.getMergeListColumns().add((IListColumn) item);
			} else if (item instanceof ListColumnGroup) {
				args.getListGroupColumns().add((IListColumn) item);
			} else if (item instanceof IListColumn) {
				args.getListColumns().add((IListColumn) item);
			}
			if (item instanceof Container) {
				collect(((Container) item).getItems(), args);
			}
		}
	}

	/** The first of the given entries; null when there is none. */
	public static String getFirstEntryEntity(EntityType entityType, List<EntryEntityDto> entryEntityDtos) {
		if (entryEntityDtos == null || entryEntityDtos.isEmpty()) {
			return null;
		}
		return entryEntityDtos.get(0).getEntryEntity();
	}

	/** The entries of the entity whose fields the columns show ("entry.field" or a field of the entry). */
	public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType, List<IListColumn> columns) {
		List<EntryEntityDto> entries = new ArrayList<>();
		if (entityType == null || columns == null) {
			return entries;
		}
		for (IListColumn column : columns) {
			String key = column.getListFieldKey();
			if (key == null || key.isEmpty()) {
				continue;
			}
			String entry = null;
			String head = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
			IDataEntityProperty headProp = entityType.getProperty(head);
			if (headProp instanceof ICollectionProperty) {
				entry = head;
			} else if (headProp == null) {
				IDataEntityProperty prop = entityType.findProperty(head);
				IDataEntityType parent = prop == null ? null : prop.getParent();
				if (parent != null && parent != entityType && parent.getName() != null
						&& !parent.getName().equals(entityType.getName())) {
					entry = parent.getName();
				}
			}
			if (entry != null && !entries.contains(new EntryEntityDto(entry))) {
				entries.add(new EntryEntityDto(entry));
			}
		}
		return entries;
	}
}
