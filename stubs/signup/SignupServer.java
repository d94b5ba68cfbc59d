/*
 * Stand-in for the email sign-up server at www.company.example, which can't be had here. It takes
 * the parents' screen's form POST on /admin/appEmailCapture on this machine, keeps each address it
 * gets, and answers 200 when an email is there and 400 when it isn't.
 * Start it with: java stubs/signup/SignupServer.java PORT
 */
package signup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignupServer {
    public static final String PATH = "/admin/appEmailCapture";

    private final HttpServer mServer;
    private final List<String> mEmails = new CopyOnWriteArrayList<String>();

    public SignupServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String email = null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("email")) {
                email = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        boolean ok = "POST".equals(exchange.getRequestMethod()) && email != null && !email.isEmpty();
        if (ok) {
            mEmails.add(email);
            System.out.println("signed up: " + email);
        }
        byte[] reply = (ok ? "OK\n" : "no email\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        SignupServer server = new SignupServer(Integer.parseInt(args[0]));
        System.out.println("sign-up stand-in listening on " + server.getUrl());
    }
}
