// Stand-in for the platform's MobileListShowParameter: plain; only the members this project calls.
package kd.bos.list;

/** What a mobile list page is opened with. */
public class MobileListShowParameter extends ListShowParameter {
}
