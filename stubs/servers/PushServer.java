// Stand-in for the program's own push server (the socket that pref_push_server names), which can't be had: listens on
// 127.0.0.1 and takes PushRemoteService's connection in the framing of base.network.Connection: to the program, frames
// of a 2-byte length (counting itself) and a Command (cmdId 2) holding a PushRsp; from the program, its reports as
// they come. It answers the connection (the program's login) and each report or heartbeat with a PushRsp (ret 0) that
// holds the pushes of the folder not delivered yet, and looks for new ones every second: each file FOLDER/*.json
// (by name) is one MTT.PushData as ReplyData reads it, delivered once.
package servers;

import MTT.Command;
import MTT.PushData;
import MTT.PushReportMsg;
import MTT.PushRsp;

import com.qq.taf.jce.JceInputStream;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PushServer implements Runnable {
    private final File folder;
    private final ServerSocket server;
    private final Set<String> delivered = new HashSet<>();

    private PushServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(this, "push-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Listens on the port (0: a free one) and delivers the pushes the folder lists. */
    public static PushServer start(File folder, int port) throws IOException {
        return new PushServer(folder, port);
    }

    /** The address to give pref_push_server, "host:port". */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                System.out.println("push stand-in: the program connected");
                socket.setSoTimeout(1000);
                InputStream in = socket.getInputStream();
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                answer(out, true);
                byte[] buffer = new byte[65536];
                while (!server.isClosed()) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        answer(out, false);
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    PushReportMsg report = new PushReportMsg();
                    try {
                        report.readFrom(new JceInputStream(Arrays.copyOf(buffer, n)));
                    } catch (RuntimeException e) {
                        report = null;
                    }
                    System.out.println("push stand-in: from the program, " + n + " bytes: " + ReplyData.text(report));
                    answer(out, true);
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.out.println("push stand-in: " + e);
                }
            }
        }
    }

    /** Sends a PushRsp with the pushes not delivered yet; with none, only when always. */
    private void answer(DataOutputStream out, boolean always) throws IOException {
        PushRsp rsp = new PushRsp();
        rsp.allSentFlag = 1;
        rsp.pushDatas = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files == null ? new File[0] : files);
        for (File file : files == null ? new File[0] : files) {
            if (delivered.add(file.getName())) {
                try {
                    rsp.pushDatas.add((PushData) ReplyData.value(new JSONObject(new String(
                            Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), PushData.class));
                    System.out.println("push stand-in: delivering " + file);
                } catch (Exception e) {
                    System.out.println("push stand-in: " + file + " doesn't fit: " + e);
                }
            }
        }
        if (!always && rsp.pushDatas.isEmpty()) {
            return;
        }
        Command command = new Command();
        command.cmdId = 2;
        command.payload = rsp.toByteArray();
        byte[] frame = command.toByteArray();
        out.writeShort(frame.length + 2);
        out.write(frame);
        out.flush();
    }
}
