/*
 * Part of stubs/server: a small SMTP receiver standing in for the mail server the feedback job
 * (ApiService.sendLogReport via util.MailSender) sends its log report to. It accepts HELO/EHLO,
 * AUTH (any credentials), MAIL FROM, RCPT TO, DATA, RSET, NOOP, QUIT and keeps the mails in memory.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SmtpReceiver {
    /** One received mail: envelope sender and recipients, and the raw message (headers and body). */
    public static final class Mail {
        public String from;
        public final List<String> to = new ArrayList<>();
        public String data;
    }

    private static final List<Mail> mails = new CopyOnWriteArrayList<>();
    private static ServerSocket socket;

    private SmtpReceiver() {
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        mails.clear();
        ServerSocket s = new ServerSocket(port);
        socket = s;
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    new Thread(() -> session(c), "smtp-session").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "smtp-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("[stubserver] SMTP on port " + s.getLocalPort());
    }

    public static synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            socket = null;
        }
    }

    public static int port() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    /** Mails received so far, oldest first. */
    public static List<Mail> messages() {
        return new ArrayList<>(mails);
    }

    private static void session(Socket c) {
        try (Socket sock = c; BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = sock.getOutputStream();
            reply(out, "220 stubserver ESMTP");
            Mail mail = new Mail();
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                switch (cmd) {
                    case "HELO":
                        reply(out, "250 stubserver");
                        break;
                    case "EHLO":
                        reply(out, "250-stubserver\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                        break;
                    case "AUTH":
                        if (line.toUpperCase().startsWith("AUTH LOGIN")) {
                            if (line.trim().length() == 10) {
                                reply(out, "334 VXNlcm5hbWU6");
                                in.readLine();
                            }
                            reply(out, "334 UGFzc3dvcmQ6");
                            in.readLine();
                        } else if (line.trim().length() <= 10) {
                            reply(out, "334 ");
                            in.readLine();
                        }
                        reply(out, "235 accepted");
                        break;
                    case "MAIL":
                        mail = new Mail();
                        mail.from = address(line);
                        reply(out, "250 ok");
                        break;
                    case "RCPT":
                        mail.to.add(address(line));
                        reply(out, "250 ok");
                        break;
                    case "DATA":
                        reply(out, "354 end with <CRLF>.<CRLF>");
                        StringBuilder sb = new StringBuilder();
                        for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
                            sb.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
                        }
                        mail.data = sb.toString();
                        mails.add(mail);
                        System.out.println("[stubserver] mail from " + mail.from + " to " + mail.to);
                        mail = new Mail();
                        reply(out, "250 queued");
                        break;
                    case "RSET":
                        mail = new Mail();
                        reply(out, "250 ok");
                        break;
                    case "NOOP":
                        reply(out, "250 ok");
                        break;
                    case "QUIT":
                        reply(out, "221 bye");
                        return;
                    default:
                        reply(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private static String address(String line) {
        int a = line.indexOf('<'), b = line.indexOf('>');
        return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(OutputStream out, String s) throws IOException {
        out.write((s + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
