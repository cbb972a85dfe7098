// Stand-in for a network receipt printer (raw TCP "port 9100" printing), which can't be had here.
// It listens on 127.0.0.1 and never answers. A job is what one connection sends until it closes or
// pauses for a second; each job is written to <directory>/job-NNN.prn and printed on the console,
// with ESC/POS commands shown in hex, e.g. <1D 56 42 0A> for feed and cut.
// Start: java stubs/netprinter/NetPrinter.java [port, default 9100] [directory, default printer-jobs]
package netprinter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetPrinter implements Closeable {

    private static final int JOB_PAUSE_MS = 1000;

    private final ServerSocket server;
    private final File dir;
    private final BlockingQueue<byte[]> jobs = new LinkedBlockingQueue<>();
    private int count;

    public NetPrinter(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread accept = new Thread(this::accept, "NetPrinter-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> receive(client), "NetPrinter-job");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void receive(Socket client) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        try (Socket c = client; InputStream in = c.getInputStream()) {
            c.setSoTimeout(JOB_PAUSE_MS);
            byte[] buf = new byte[4096];
            while (true) {
                try {
                    int n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    job.write(buf, 0, n);
                } catch (SocketTimeoutException pause) {
                    finish(job);
                }
            }
        } catch (IOException e) {
            // the sender dropped the link: what came so far is still printed
        }
        finish(job);
    }

    private synchronized void finish(ByteArrayOutputStream job) {
        if (job.size() == 0) {
            return;
        }
        byte[] bytes = job.toByteArray();
        job.reset();
        File file = new File(dir, String.format("job-%03d.prn", ++count));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            System.out.println("NetPrinter: could not write " + file + ": " + e);
        }
        System.out.println("NetPrinter: job " + count + " (" + bytes.length + " bytes) -> " + file
                + "\n" + show(bytes));
        jobs.add(bytes);
    }

    /** Waits up to timeoutMs for the next job; null if none came. */
    public byte[] nextJob(long timeoutMs) throws InterruptedException {
        return jobs.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The job as printed text, with ESC/GS commands and other control bytes shown in hex. */
    public static String show(byte[] job) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < job.length) {
            int b = job[i] & 0xFF;
            if (b == '\n' || b == '\r' || (b >= 0x20 && b != 0x7F)) {
                int start = i;
                while (i < job.length && ((job[i] & 0xFF) == '\n' || (job[i] & 0xFF) == '\r'
                        || ((job[i] & 0xFF) >= 0x20 && (job[i] & 0xFF) != 0x7F))) {
                    i++;
                }
                sb.append(new String(job, start, i - start, StandardCharsets.ISO_8859_1));
                continue;
            }
            int len = commandLength(job, i);
            sb.append('<');
            for (int k = i; k < i + len && k < job.length; k++) {
                sb.append(k > i ? " " : "").append(String.format("%02X", job[k] & 0xFF));
            }
            sb.append('>');
            i += len;
        }
        return sb.toString();
    }

    // ESC @ (2), ESC p m t1 t2 (5), GS V m [n] (n only for m 65/66), other ESC/GS x n (3).
    private static int commandLength(byte[] job, int i) {
        int b = job[i] & 0xFF;
        int c = i + 1 < job.length ? job[i + 1] & 0xFF : 0;
        if (b == 0x1B) {
            return c == '@' ? 2 : c == 'p' ? 5 : 3;
        }
        if (b == 0x1D) {
            int m = i + 2 < job.length ? job[i + 2] & 0xFF : 0;
            return c == 'V' && (m == 65 || m == 66) ? 4 : 3;
        }
        return 1;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File dir = new File(args.length > 1 ? args[1] : "printer-jobs");
        new NetPrinter(port, dir);
        System.out.println("NetPrinter: listening on 127.0.0.1:" + port + ", jobs go to " + dir);
        Thread.currentThread().join();
    }
}
