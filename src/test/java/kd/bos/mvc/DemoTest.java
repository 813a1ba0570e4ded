package kd.bos.mvc;

import org.junit.jupiter.api.BeforeEach;

import demo.DemoMetadata;

/** A test on the demo host: the sample metadata is registered, and the sample user's context set, before each test. */
public abstract class DemoTest {

	@BeforeEach
	protected void registerDemo() {
		// Every subclass's tests start after this registration.
		DemoMetadata.register();
	}
}
