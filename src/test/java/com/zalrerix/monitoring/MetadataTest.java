package com.zalrerix.monitoring;

import static org.junit.Assert.*;

import com.tm.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Report metadata is stored encrypted through the engine and emitted once under its source's
 * label and description; logged errors are counted per kind for the report.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

	@Test
	public void metadataAndErrorsReachTheReport() {
		Harness.startMonitoring();
		CoreMediator mediator = CoreMediator.getInstance();
		mediator.storeValue("ConnSetups", "conn{1}");
		mediator.storeValue("ConnSetups", "conn{2}");
		mediator.storeValue("Other", "x");
		Harness.idle(10);

		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		String text = report.toString();
		assertTrue(text, text.contains("conn{1}conn{2}"));
		assertTrue(text, text.startsWith("ConnSetups{") || text.contains("}ConnSetups{"));
		assertTrue(text, text.contains("Other{x}"));
		StringBuilder again = new StringBuilder();
		CoreMediator.appendMetadata(again);
		assertEquals("each line is emitted once", "", again.toString());

		// Errors are counted by their first frame in the app's com.tm packages.
		CoreMediator.appendLog(new StringBuilder());
		for (int i = 0; i < 2; i++) {
			Exception e = new IllegalStateException();
			e.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.tm.x.Y", "m", "Y.java", 7) });
			CoreMediator.logError(e);
		}
		StringBuilder log = new StringBuilder();
		CoreMediator.appendLog(log);
		assertEquals("exception{e{Y.java#java.lang.IllegalStateException#7#2}}", log.toString());
	}
}
