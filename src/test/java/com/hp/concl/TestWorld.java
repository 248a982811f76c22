/*
 * Gives each test its own copy of the node files from stubs/world in a fresh temporary folder,
 * plus a separate temporary work folder for configuration files. run() starts a new java process
 * on target/classes with CMOM_DIR set to the node copy and CMOM_LOCAL_NODE set to localNode. That
 * process runs in the work folder, gets the given text on stdin and returns its exit status with
 * stdout and stderr merged. The read, write, edit and drObjects helpers let tests set up node
 * files and compare their DR objects before and after a command. Relative paths are resolved
 * against the test process's working directory.
 */
package com.hp.concl;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * A copy of the demo world in a temporary folder, and the commands run on it as a user runs
 * them: a fresh java process on the built classes.
 */
public class TestWorld {
    public final Path dir;
    public final Path work;
    /**
     * Read at each run(), so a test can change it between runs to act as another node.
     */
    public String localNode = "system1.westnet.example.com";

    public TestWorld() throws IOException {
        dir = Files.createTempDirectory("world");
        work = Files.createTempDirectory("work");
        // Copies each entry of stubs/world under the same file name, so node files keep the names
        // that tests pass to node().
        try (DirectoryStream<Path> nodes = Files.newDirectoryStream(Paths.get("stubs/world"))) {
            for (Path node : nodes) {
                Files.copy(node, dir.resolve(node.getFileName()));
            }
        }
    }

    /** The example configuration, copied to the work folder. */
    public Path example() throws IOException {
        return write("example.concl", read(Paths.get("stubs/example.concl")));
    }

    public Path write(String name, String text) throws IOException {
        // Overwrites any file of that name in the work folder and returns its path, which tests
        // pass as a command argument.
        return Files.write(work.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    public Path node(String name) {
        return dir.resolve(name);
    }

    /** A node's DR objects, sorted. */
    public List<String> drObjects(String node) throws IOException {
        // Only lines starting with "insert DR" count, so # lines and other objects are left out.
        // Sorting makes the comparison independent of the order a command writes objects in.
        return Files.readAllLines(node(node)).stream().filter(l -> l.startsWith("insert DR"))
            .sorted().collect(Collectors.toList());
    }

    /** Replaces text in a node file. */
    public void edit(String node, String from, String to) throws IOException {
        String text = read(node(node));
        // Fails the test when the text is absent, so an edit that matches nothing cannot pass
        // unnoticed. replace then changes every occurrence, not just the first.
        assertEquals("edit of " + node, true, text.contains(from));
        Files.write(node(node), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public Result drcmd(String... args) throws Exception {
        return run("", "DRCmd", args);
    }

    public Result run(String input, String mainClass, String... args) throws Exception {
        // Uses the JVM that runs the tests. The classpath is made absolute because the child runs
        // in the work folder. The system properties come before the main class so that they reach
        // the child.
        List<String> command = new ArrayList<String>(Arrays.asList(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", Paths.get("target/classes").toAbsolutePath().toString(),
            "-DCMOM_DIR=" + dir, "-DCMOM_LOCAL_NODE=" + localNode, mainClass));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout keeps error and normal messages in the order they were
        // written, as tests compare them as one text.
        Process process = new ProcessBuilder(command).directory(work.toFile())
            .redirectErrorStream(true).start();
        // Closing stdin after the input gives the child end of input. With "" any prompt reads end
        // of input at once.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Blocks until the child closes its output, normally at exit, so the 120-second wait below
        // only starts after all output has been read.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new Result(process.exitValue(), out);
    }

    /**
     * Exit status and merged output of one run.
     */
    public static class Result {
        public final int status;
        public final String out;

        Result(int status, String out) {
            this.status = status;
            this.out = out;
        }

        @Override
        public String toString() {
            // Used as the assertion message so that failures show what the command printed.
            return "exit " + status + ":\n" + out;
        }
    }
}
