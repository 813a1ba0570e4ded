// Stand-in for the platform's MetadataService: plain; only the members this project calls.
package kd.bos.service.metadata;

/** Runtime metadata by form. */
public interface MetadataService {
	String loadFormRuntimeMeta(String formId, String runtimeMetaType, String key);
}
