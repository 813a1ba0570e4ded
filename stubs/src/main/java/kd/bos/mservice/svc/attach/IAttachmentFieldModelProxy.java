// Stand-in for the platform's IAttachmentFieldModelProxy: plain; only the members this project calls.
package kd.bos.mservice.svc.attach;

/** The attachment-field service. */
public interface IAttachmentFieldModelProxy {
	boolean checkIfHasAttProp(String formId);

	void removeTempAttachments(String pageId);
}
