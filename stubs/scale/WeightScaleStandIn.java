// Stand-in for the network weighing scale that the sell screen reads on a quick-key tap
// (QuickKeysAdapter opens a TCP socket to WeightscaleSettings' address and port and reads lines
// until one reading repeats). No such scale is reachable here, so this small TCP server on this
// machine sends the weight it is given (in grams, e.g. 1250) as one line every 50 ms on each
// connection, over and over, until the app closes the connection.
//
//   java stubs/scale/WeightScaleStandIn.java PORT [WEIGHT]
//
// Without WEIGHT, each line typed to it becomes the weight it sends. Tests start it in-process.
package scale;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WeightScaleStandIn implements Closeable {

    private final ServerSocket server;
    private volatile String weight;
    private final Thread accept;

    /** Listens on 127.0.0.1:port (0 picks a free port) and sends weight; null sends nothing yet. */
    public WeightScaleStandIn(int port, String weight) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.weight = weight;
        accept = new Thread(this::acceptAll, "scale-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    private void acceptAll() {
        while (true) {
            try {
                Socket client = server.accept();
                if (server.isClosed()) {
                    client.close();
                    return;
                }
                Thread send = new Thread(() -> send(client), "scale-stand-in-client");
                send.setDaemon(true);
                send.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void send(Socket client) {
        try (Socket c = client; OutputStream out = c.getOutputStream()) {
            while (true) {
                String w = weight;
                if (w != null) {
                    out.write((w + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException closedByApp) {
            // the app read its reading and closed the connection
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        // The port only stops taking connections once the blocked accept() has returned.
        try {
            accept.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20109;
        WeightScaleStandIn scale = new WeightScaleStandIn(port, args.length > 1 ? args[1] : null);
        System.out.println("Weight scale stand-in on 127.0.0.1:" + scale.getPort()
                + (args.length > 1 ? ", sending " + args[1] : ", type a weight in grams and press Enter"));
        if (args.length > 1) {
            Thread.currentThread().join();
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            scale.setWeight(line.trim());
            System.out.println("sending " + line.trim());
        }
        scale.close();
    }
}
