// Stand-in for the platform's EntityItemTypes: plain; only the members this project calls.
package kd.bos.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

/** Metadata item helpers. */
public class EntityItemTypes {

	private EntityItemTypes() {
	}

	/** A copy of a metadata item: through its public clone(), else a serialization round trip. */
	public static Object clone(Object item) {
		if (item == null) {
			return null;
		}
		try {
			Method clone = item.getClass().getMethod("clone");
			return clone.invoke(item);
		} catch (NoSuchMethodException e) {
			// no public clone: copy by serialization below
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (item instanceof Serializable) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(item);
				}
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
					return in.readObject();
				}
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("cannot copy " + item.getClass().getName());
	}
}
