/*
 * JenkinsStub: a plain stand-in for Jenkins, run as `java stubs/JenkinsStub.java PORT`. It runs no
 * build and commands no node: GET /job/<job>/buildWithParameters answers 201 and prints the job and
 * its decoded parameters; any other path answers 404.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class JenkinsStub {

    public static void main(final String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            int code = 404;
            if (exchange.getRequestMethod().equals("GET") && path.length == 4 && path[1].equals("job")
                    && path[3].equals("buildWithParameters")) {
                code = 201;
                String line = "build " + path[2];
                for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                    line += " " + URLDecoder.decode(param, StandardCharsets.UTF_8);
                }
                System.out.println(line);
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }
}
