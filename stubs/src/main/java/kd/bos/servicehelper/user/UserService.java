// Stand-in for the platform's UserService: plain; only the members this project calls.
package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

/** The user service a view offers. */
public class UserService implements IUserService {
}
