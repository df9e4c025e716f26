/*
 * Tests a launcher that takes a pathing jar on its class path and runs a named class's main method
 * with the remaining arguments. A jar holding only a manifest is written once before the tests.
 * Each test starts the launcher in a child JVM and compares its output and exit status, as one
 * string, with an exact expected value.
 */
package com.mathworks.toolbox.parallel.invoker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManifestMainInvokerTest {
    private static final String PATHING_JAR = "target/pathing.jar";
    private static final String TARGET = Target.class.getName();
    /**
     * Class path the launched class should report: the manifest entries joined with the platform
     * separator, e.g. "classes/:test-classes/" on Unix.
     */
    private static final String MANIFEST_CLASS_PATH = "classes/" + File.pathSeparator + "test-classes/";

    @BeforeClass
    public static void writePathingJar() throws Exception {
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Manifest Class-Path entries are separated by spaces and resolve against the jar's
        // directory, target/.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "classes/ test-classes/");
        // Closing the stream writes the manifest; the jar holds no other entries.
        new JarOutputStream(new FileOutputStream(PATHING_JAR), manifest).close();
    }

    /** Starts the launcher in a child java and returns its output followed by its exit status. */
    private static String run(final String classPath, final String... args) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", classPath, ManifestMainInvoker.class.getName()));
        command.addAll(Arrays.asList(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor keeps a full pipe from stalling the child.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return output + process.waitFor();
    }

    @Test
    public void launchesTheClassWithItsArgumentsAndTheManifestClassPath() throws Exception {
        // "b c" reaches main as one argument, so Arrays.toString prints "[a, b c]".
        assertEquals("[a, b c]\n" + MANIFEST_CLASS_PATH + "\n0", run(PATHING_JAR, TARGET, "a", "b c"));
    }

    @Test
    public void launchesTheClassWithNoArgumentsAsAnEmptyArray() throws Exception {
        assertEquals("[]\n" + MANIFEST_CLASS_PATH + "\n0", run(PATHING_JAR, TARGET));
    }

    @Test
    public void refusesEachMistakeWithOneLineAndStatusOne() throws Exception {
        assertEquals("No class provided to call the main method on.\n1", run(PATHING_JAR));
        assertEquals("Unable to find the class Missing\n1", run(PATHING_JAR, "Missing"));
        assertEquals("No main method in class java.lang.Object\n1", run(PATHING_JAR, "java.lang.Object"));
        // Directories alone, with no jar on the class path, are expected to be refused.
        final String classPath = "target/classes" + File.pathSeparator + "target/test-classes";
        assertEquals("Unable to create jar input stream for " + classPath + "\n1", run(classPath, TARGET));
        assertEquals("Error while trying to call main mathod\n1", run(PATHING_JAR, TARGET, "fail"));
    }
}
