// Stand-in for the platform's ICtsyShowParameter: plain; only the members this project calls.
package kd.bos.form;

/** A show parameter of a page that belongs to a tenant (cross-tenant pages). */
public interface ICtsyShowParameter {
	String getTenantCode();

	String getAccountId();
}
