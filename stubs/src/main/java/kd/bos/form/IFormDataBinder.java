// Stand-in for the platform's IFormDataBinder: plain; only the members this project calls.
package kd.bos.form;

public interface IFormDataBinder {
	void updateView();

	void updateView(String key);

	void updateView(String key, int row);

	void updateView(String key, int row, int parentRow);
}
