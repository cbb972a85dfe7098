package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.BindException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import posserver.PosServer;

/**
 * Test helper: runs the stand-in server of stubs/posserver on this machine, on a fresh copy of its
 * data under target/posserver, and logs in through the Sell menu's Login dialog.
 */
final class OnlineServer {

    static final Path DIR = Paths.get("target/posserver");
    static final Path DATA = DIR.resolve("data.txt");
    private static PosServer server;
    private static FileLock ports;

    private OnlineServer() {
    }

    /**
     * Holds the server's ports for this test: runs in other worktrees of this machine use the same
     * ports, so each waits for the others' tests to finish.
     */
    static void hold() throws IOException {
        stop();
        Path lockFile = Paths.get(System.getProperty("java.io.tmpdir"), "posserver-ports.lock");
        ports = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    static void start() throws IOException {
        hold();
        if (Files.exists(DIR)) {
            try (Stream<Path> files = Files.walk(DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Path stubs = Paths.get("stubs/posserver");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.toString().endsWith(".java")) {
                    Files.copy(p, DIR.resolve(stubs.relativize(p).toString()));
                }
            }
        }
        // a run that does not take the lock (an older copy of this helper) may hold the ports
        for (long end = System.currentTimeMillis() + 120000; server == null; ) {
            try {
                server = PosServer.start(DATA);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    static void stop() throws IOException {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (ports != null) {
            ports.channel().close();
            ports = null;
        }
    }

    /** The server's records of one type, e.g. "customer", as their data lines. */
    static List<String> records(String type) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(DATA)) {
            if (line.startsWith(type + " |")) {
                out.add(line);
            }
        }
        return out;
    }

    /** Edits the server's data file as its user would. */
    static void edit(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(DATA), "UTF-8");
        assertTrue(from, text.contains(from));
        Files.write(DATA, text.replace(from, to).getBytes("UTF-8"));
    }

    /** Idles the main looper until done holds (background replies arrive on it). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sell menu, "Login": fills the dialog and taps Login; returns the dialog. */
    static Dialog login(Activity screen, String email, String password) throws Exception {
        AppFlow.openMenu(screen, R.id.btnSell, "Login");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtusername)).setText(email);
        ((EditText) dialog.findViewById(R.id.edtpassword)).setText(password);
        dialog.findViewById(R.id.btnloginok).performClick();
        return dialog;
    }
}
