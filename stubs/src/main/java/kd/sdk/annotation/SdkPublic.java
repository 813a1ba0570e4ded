// Stand-in for the platform's SdkPublic: plain; only the members this project calls.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SdkPublic {
}
