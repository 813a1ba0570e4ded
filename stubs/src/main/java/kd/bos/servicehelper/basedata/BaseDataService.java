// Stand-in for the platform's BaseDataService: plain; only the members this project calls.
package kd.bos.servicehelper.basedata;

import kd.bos.service.IBaseDataService;

/** The base-data service a view offers. */
public class BaseDataService implements IBaseDataService {
}
