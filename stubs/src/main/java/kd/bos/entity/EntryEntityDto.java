// Stand-in for the platform's EntryEntityDto: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;
import java.util.Objects;

/** Names an entry entity; equal when the names are equal. */
public class EntryEntityDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entryEntity;

	public EntryEntityDto() {
	}

	public EntryEntityDto(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EntryEntityDto && Objects.equals(entryEntity, ((EntryEntityDto) o).entryEntity);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(entryEntity);
	}
}
