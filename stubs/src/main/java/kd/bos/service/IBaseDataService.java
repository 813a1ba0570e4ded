// Stand-in for the platform's IBaseDataService: plain; only the members this project calls.
package kd.bos.service;

/** The base-data service a view offers. */
public interface IBaseDataService {
}
