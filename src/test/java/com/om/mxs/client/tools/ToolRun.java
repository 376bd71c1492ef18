package com.om.mxs.client.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Runs a tool's main in a child JVM on the test class path, in a given folder, as a user does.
 */
class ToolRun {

    final int exitCode;
    final String out;
    final List<String> lines;

    private ToolRun(int exitCode, String out) {
        this.exitCode = exitCode;
        this.out = out;
        this.lines = Arrays.asList(out.split("\\R"));
    }

    static ToolRun run(File dir, Class<?> tool, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), tool.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(p.getInputStream().readAllBytes());
        return new ToolRun(p.waitFor(), out);
    }

    // A vault file with a fresh vault id, so runs don't see each other's objects
    static File writeVaultFile(File dir) throws IOException {
        File f = new File(dir, "test.vault");
        Files.write(f.toPath(), ("cluster=test\nuser=u\npassword=p\naddresses=localhost\nvault=" + UUID.randomUUID() + "\n").getBytes());
        return f;
    }
}
