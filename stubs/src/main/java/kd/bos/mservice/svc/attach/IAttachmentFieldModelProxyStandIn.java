// Stand-in for the platform's IAttachmentFieldModelProxyStandIn: plain; only the members this project calls.
package kd.bos.mservice.svc.attach;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** The stand-in attachment-field service. */
public class IAttachmentFieldModelProxyStandIn implements IAttachmentFieldModelProxy {

	/** Whether the form's entity (as registered) has an attachment field. */
	@Override
	public boolean checkIfHasAttProp(String formId) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
		if (type == null) {
			return false;
		}
		for (IDataEntityProperty prop : type.getAllFields().values()) {
			if (prop instanceof IAttachmentProp) {
				return true;
			}
		}
		return false;
	}

	/** Temporary attachments are not kept by the stand-in, so there is nothing to remove. */
	@Override
	public void removeTempAttachments(String pageId) {
	}
}
