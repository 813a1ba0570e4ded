// Stand-in for the platform's MetadataServiceStandIn: plain; only the members this project calls.
package kd.bos.service.metadata;

/** No runtime metadata is stored beside the registered form metadata: every lookup answers null. */
public class MetadataServiceStandIn implements MetadataService {

	@Override
	public String loadFormRuntimeMeta(String formId, String runtimeMetaType, String key) {
		return null;
	}
}
