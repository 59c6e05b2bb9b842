// Plain stand-in for net.minecraft.server.Main (Minecraft 1.20.1 dedicated server start), written from how this mod calls it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Args: [--world DIR] [--nogui]. Ticks 20 times a second; runs standard-input lines between ticks. */
public class Main {
    private static final String END_OF_INPUT = "\0";

    public static void main(String[] args) throws InterruptedException {
        Path world = Path.of("world");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--world") && i + 1 < args.length) {
                world = Path.of(args[++i]);
            } else if (!args[i].equals("--nogui")) {
                System.err.println("Ignoring unknown argument: " + args[i]);
            }
        }
        ConsoleServer console = new ConsoleServer(world);
        System.out.println("Done! World " + world.toAbsolutePath() + "; type a command, /stop to save and exit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END_OF_INPUT);
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (!console.isStopped()) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (END_OF_INPUT.equals(line)) {
                System.out.println("End of input: stopping the server");
                console.stop();
            } else if (line != null) {
                console.run(line);
            } else {
                try {
                    console.tick(1);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    System.out.println("The server crashed while ticking (" + e + "); saving and stopping");
                    console.stop();
                }
                // At most one second of missed ticks is caught up, with no message. The vanilla
                // server lets about two seconds build up before it skips missed ticks and logs a
                // "Can't keep up" warning.
                nextTick = Math.max(nextTick + 50_000_000L, System.nanoTime() - 1_000_000_000L);
            }
        }
        System.exit(0); // the reader thread may still wait on standard input
    }
}
