// Stand-in for the platform's IFullTextIndexService: plain; only the members this project calls.
package kd.bos.service;

/** The full-text index service a view offers. */
public interface IFullTextIndexService {
}
