// Stand-in for the platform's FullTextIndexService: plain; only the members this project calls.
package kd.bos.servicehelper.filter;

import kd.bos.service.IFullTextIndexService;

/** The full-text index service a view offers. */
public class FullTextIndexService implements IFullTextIndexService {
}
