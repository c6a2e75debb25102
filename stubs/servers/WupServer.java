// Stand-in for the program's own WUP server (the backend that key_wup_server_address names), which can't be had: an
// HTTP listener on 127.0.0.1 that decodes each posted request packet with the project's JCE/WUP library, logs its
// servant, function and values as text, and answers only what the folder of reply data says. The file
// SERVANT.FUNCTION.json (e.g. navPage.getCardPoolById.json) holds a JSON object: each key a name the caller reads,
// each value what it reads there (ReplyData). Where one function serves several commands, the file
// SERVANT.FUNCTION.FIELD=VALUE.json, if there, answers a request whose struct has that value in that public field
// (e.g. novelAccess.executeNovelCmd.cmdId=8.json). The reply is a packet to the same request id, servant and function.
// Without a file the answer is 404, as from a server without that service; a file that doesn't fit gives 500.
package servers;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceStruct;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

public class WupServer implements Runnable {
    private final File folder;
    private final ServerSocket server;

    private WupServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(this, "wup-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Listens on the port (0: a free one) and answers from the folder's reply data, read at each request. */
    public static WupServer start(File folder, int port) throws IOException {
        return new WupServer(folder, port);
    }

    /** The address to give key_wup_server_address. */
    public String address() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(20000);
                answer(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.out.println("WUP stand-in: " + e);
                }
            }
        }
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        int length = 0;
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int off = 0, n; off < length; off += n) {
            if ((n = in.read(body, off, length - off)) < 0) {
                throw new IOException("request ended early");
            }
        }
        UniPacket request = new UniPacket();
        int status = 200;
        byte[] reply = new byte[0];
        try {
            request.decode(body);
            String call = request.getServantName() + "." + request.getFuncName();
            File data = new File(folder, call + ".json");
            StringBuilder log = new StringBuilder("WUP stand-in: ").append(call).append(" #").append(request.getRequestId());
            for (String name : request.getKeySet()) {
                Object value;
                try {
                    value = request.get(name);
                } catch (RuntimeException e) {
                    value = "(" + e + ")";
                }
                log.append("\n  ").append(name).append(" = ").append(ReplyData.text(value));
                for (Field field : value instanceof JceStruct ? value.getClass().getFields() : new Field[0]) {
                    File chosen = new File(folder, call + "." + field.getName() + "=" + field.get(value) + ".json");
                    data = chosen.isFile() ? chosen : data;
                }
            }
            if (data.isFile()) {
                reply = reply(request, new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
                log.append("\n  answered from ").append(data);
            } else {
                status = 404;
                log.append("\n  no reply data ").append(data).append(": 404");
            }
            System.out.println(log);
        } catch (Exception e) {
            status = 500;
            System.out.println("WUP stand-in: " + request.getServantName() + "." + request.getFuncName() + ": " + e);
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Server Error")
                + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    private static byte[] reply(UniPacket request, JSONObject data) throws ReflectiveOperationException {
        UniPacket reply = new UniPacket();
        reply.setRequestId(request.getRequestId());
        reply.setServantName(request.getServantName());
        reply.setFuncName(request.getFuncName());
        for (Iterator<String> names = data.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = ReplyData.value(data.opt(name), Object.class);
            if (value != null) {
                reply.put(name, value);
            }
        }
        return reply.encode();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("request ended early");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
