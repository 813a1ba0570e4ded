// Stand-in for the platform's ErrorLevel: plain; only the members this project calls.
package kd.bos.entity.validate;

public enum ErrorLevel {
	Warning,
	Error
}
