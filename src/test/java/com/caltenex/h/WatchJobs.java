package com.caltenex.h;

import static org.junit.Assert.fail;

import com.caltenex.examples.SimulatedWatch;
import com.caltenex.examples.WatchScript;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Plays a job on a connected simulated watch (V2, unless the job starts with its own "watch"
 * line). Lines are WatchScript lines, plus:
 * <pre>
 * > CCFF[PAYLOAD] [< REPLY...]  the frame (category, command, payload) the line above writes,
 *                               and the watch's answers to it: CCFF[PAYLOAD] frames on the
 *                               command characteristic, or SHORT_UUID:HEX notifications
 * send CCFF[PAYLOAD]            the watch sends this frame by itself
 * = TEXT                        the next expected printed line (* matches anything)
 * </pre>
 */
final class WatchJobs {

    private WatchJobs() {
    }

    static String frame(String body) {
        return String.format("fdda10%02x", body.length() / 2 + 4) + body;
    }

    /** Returns the watch, for what the printed lines do not show. */
    static SimulatedWatch play(String job) throws Exception {
        List<String> out = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        WatchScript script = new WatchScript(out::add);
        String[] lines = job.trim().split("\n");
        if (!lines[0].startsWith("watch")) {
            script.run("watch C0:FF:EE:00:00:01 Watch-01 2");
            script.run("connect");
        }
        try {
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("=")) {
                    expected.add(line.substring(2));
                } else if (!line.startsWith(">")) {
                    for (int j = i + 1; j < lines.length && lines[j].trim().startsWith(">"); j++) {
                        String[] words = lines[j].trim().split("\\s+");
                        List<String> replies = new ArrayList<>();
                        for (int k = 3; k < words.length; k++) {
                            replies.add(words[k].contains(":") ? words[k] : frame(words[k]));
                        }
                        script.getWatch().reply(frame(words[1]), replies);
                        expected.add("write " + frame(words[1]));
                    }
                    script.run(line.startsWith("send ") && !line.contains(":")
                            ? "send " + frame(line.substring(5)) : line);
                }
            }
        } finally {
            script.getWatch().disconnect();
            script.run("wait 0");
        }

        int next = 0;
        for (String line : out) {
            if (next < expected.size() && Pattern.matches(
                    Pattern.quote(expected.get(next)).replace("*", "\\E.*\\Q"), line)) {
                next++;
            }
        }
        if (next < expected.size()) {
            fail("missing: " + expected.get(next) + "\nprinted:\n" + String.join("\n", out));
        }
        return script.getWatch();
    }
}
