/*
 * Runs `FindId` as its own Java process in source-file mode against the compiled classes, and
 * checks that a dotted style name prints the padded hex id held in `R.style`.
 */
package com.welvirio.deliveryplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class FindIdTest {
    @Test
    void findsAStyleByItsResourceName() throws Exception {
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "examples/FindId.java",
                "com.welvirio.deliveryplus", "style", "TextAppearance.Compat.Notification")
                .redirectErrorStream(true).start();
        // Standard error is merged in, so a lookup failure message becomes the text of the
        // exit-status assertion.
        String output = new String(run.getInputStream().readAllBytes()).trim();
        assertEquals(0, run.waitFor(), output);
        assertEquals(String.format("0x%08x", R.style.TextAppearance_Compat_Notification), output);
    }
}
