// Stand-in for the game's server, run on its own on this machine (not built into the game):
//     java stubs/server/GameServer.java 8765
// It keeps the global scorecard in memory and relays two-player games. The game POSTs form
// fields to /game; Action says what it wants:
// - "submit" (Name, Score) adds a score and "list" lists them, one "score name" line each, best
//   first;
// - "join" (Name) waits for a second player and pairs the two in the order they joined; each gets
//   its player id, "1" if it deals (the first to join) or "0", and the other's name, one a line;
// - "send" (Player, Data) hands Data on to the paired player and answers "OK" at once;
// - "wait" (Player, Data if any) hands Data on, then answers with the next message that the
//   paired player handed on, waiting for it;
// - "leave" (Player) ends a join or wait of that player with "left".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer
{
    private final List<String[]> scores = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private Player waiting;

    private static final class Player
    {
        String id;
        String name;
        Player peer;
        boolean dealer;
        boolean left;
        final Deque<String> inbox = new ArrayDeque<>();
    }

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
            return relay(params);
        }
    }

    private synchronized String relay(Map<String, String> params)
    {
        String action = params.get("Action");
        if("join".equals(action))
        {
            Player player = new Player();
            player.id = String.valueOf(players.size() + 1);
            player.name = params.get("Name");
            players.put(player.id, player);
            if(waiting == null)
            {
                player.dealer = true;
                waiting = player;
            } else
            {
                player.peer = waiting;
                waiting.peer = player;
                waiting = null;
                notifyAll();
            }
            while(player.peer == null && !player.left)
                pause();
            return player.left ? "left" : player.id + "\n" + (player.dealer ? 1 : 0) + "\n" + player.peer.name;
        }
        Player player = players.get(params.get("Player"));
        String data = params.get("Data");
        if(player == null || player.peer == null && !"leave".equals(action))
            return null;
        switch(action)
        {
        case "leave":
            player.left = true;
            if(waiting == player)
                waiting = null;
            notifyAll();
            return "OK";
        case "send":
            player.peer.inbox.add(data);
            notifyAll();
            return "OK";
        case "wait":
            if(data != null)
            {
                player.peer.inbox.add(data);
                notifyAll();
            }
            while(player.inbox.isEmpty() && !player.left)
                pause();
            return player.left ? "left" : player.inbox.poll();
        default:
            return null;
        }
    }

    private void pause()
    {
        try
        {
            wait();
        }
        catch(InterruptedException ex)
        {
            throw new IllegalStateException(ex);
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
