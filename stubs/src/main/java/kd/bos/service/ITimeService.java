// Stand-in for the platform's ITimeService: plain; only the members this project calls.
package kd.bos.service;

/** The time service a view offers. */
public interface ITimeService {
}
