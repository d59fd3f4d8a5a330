package com.caltenex.examples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The library's example: plays the script named by -Dscript (see WatchScript for its lines)
 * against a simulated watch under Robolectric, and prints what the library does.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "examples/com/caltenex/examples/watch-script.txt");
        WatchScript watchScript = new WatchScript(System.out::println);
        for (String line : Files.readAllLines(Paths.get(script))) {
            System.out.println("> " + line);
            watchScript.run(line);
        }
    }
}
