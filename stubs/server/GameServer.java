// Stand-in for the game's server, run on its own on this machine (not built into the game):
//     java stubs/server/GameServer.java 8765
// It keeps the global scorecard in memory. The game POSTs form fields to /game; Action says
// what it wants: "submit" (Name, Score) adds a score and "list" lists them, one "score name"
// line each, best first.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer
{
    private final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game", game::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Game server listening on port " + port);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for(String pair : body.split("&"))
        {
            int equals = pair.indexOf('=');
            if(equals > 0)
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        String reply;
        try
        {
            reply = answer(params);
        }
        catch(RuntimeException ex)
        {
            reply = null;
        }
        byte[] data = (reply == null ? "bad request" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, data.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(data);
        }
    }

    private String answer(Map<String, String> params)
    {
        switch(String.valueOf(params.get("Action")))
        {
        case "submit":
            int score = Integer.parseInt(params.get("Score"));
            synchronized(scores)
            {
                scores.add(new String[] {String.valueOf(score), params.get("Name")});
                scores.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            }
            return list();
        case "list":
            return list();
        default:
            return null;
        }
    }

    private String list()
    {
        StringBuilder reply = new StringBuilder();
        synchronized(scores)
        {
            for(String[] entry : scores)
                reply.append(entry[0]).append(' ').append(entry[1]).append('\n');
        }
        return reply.toString();
    }
}
