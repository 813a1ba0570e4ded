// Stand-in for the platform's PageType: plain; only the members this project calls.
package kd.bos.metadata.domainmodel;

/** The kind of page a domain model designs. */
public enum PageType {
	EntityObject, Page
}
