// Stand-in for the platform's IFormUpdateViewService: plain; only the members this project calls.
package kd.bos.form;

public interface IFormUpdateViewService {
	void afterUpdateView();
}
