/*
 * Stand-in for the licence server, for tests and the README's example on this machine. It refuses
 * every request with 403: no key, trial or activation is ever granted.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStandIn {
  private final HttpServer server;

  public LicenseServerStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", ex -> {
      ex.getRequestBody().readAllBytes();
      byte[] answer = "License refused.".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(403, answer.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    System.out.println("Licence server stand-in on http://localhost:" + new LicenseServerStandIn(Integer.parseInt(args[0])).port());
  }
}
