// Stand-in for the platform's IUserService: plain; only the members this project calls.
package kd.bos.service;

/** The user service a view offers. */
public interface IUserService {
}
