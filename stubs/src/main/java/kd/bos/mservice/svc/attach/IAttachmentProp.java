// Stand-in for the platform's IAttachmentProp: plain; only the members this project calls.
package kd.bos.mservice.svc.attach;

/** Marks a property that holds attachments. */
public interface IAttachmentProp {
}
