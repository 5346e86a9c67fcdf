/*
 * Form-encodes the params on the caller's thread, then POSTs them to the address's /game path on a
 * new thread for each send. That thread calls the listener's received with the reply body, or
 * failed with the exception text. The callbacks run on the worker thread, not the UI thread. Sends
 * do not wait for one another, so two in flight can answer in either order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the game's server: each send POSTs the params as a form on its own thread and hands
 * the reply, or the failure, to the screen that owns this client.
 */
final class ServerClient
{
    String serverAddress;
    private final ServerListener listener;

    ServerClient(String serverAddress, ServerListener listener)
    {
        this.serverAddress = serverAddress;
        this.listener = listener;
    }

    String resolve(String address)
    {
        return "http://" + address + "/game";
    }

    void send(Hashtable params, final String url)
    {
        // Encoding before the thread starts lets the caller change the Hashtable as soon as send
        // returns, as ConnectionScreen does between requests.
        final String body = encode(params);
        new Thread()
        {
            public void run()
            {
                String reply;
                try
                {
                    // Any exception, including the IOException that post throws for a status other
                    // than 200, goes to failed, and received is then not called.
                    reply = post(url, body);
                }
                catch(Exception ex)
                {
                    listener.failed(ex.toString());
                    return;
                }
                listener.received(reply);
            }
        }.start();
    }

    private static String post(String url, String body) throws IOException
    {
        HttpConnection connection = (HttpConnection)Connector.open(url);
        try
        {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 200 is accepted; a 404, for example, reaches failed as "java.io.IOException:
            // HTTP 404".
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte buffer[] = new byte[512];
            // Reads 512-byte chunks until read returns 0 or -1. The text is decoded only once all
            // bytes are in, so a UTF-8 character split across chunks still decodes whole.
            for(int n; (n = in.read(buffer)) > 0;)
                reply.write(buffer, 0, n);
            in.close();
            return new String(reply.toByteArray(), "UTF-8");
        }
        finally
        {
            // Runs even when writing or the status check throws, so every send closes its
            // connection.
            connection.close();
        }
    }

    // name=value pairs joined by &, every byte but letters and digits as %XX of its UTF-8 code
    private static String encode(Hashtable params)
    {
        StringBuffer form = new StringBuffer();
        // Pairs come out in the Hashtable's enumeration order, not in the order they were put.
        for(Enumeration keys = params.keys(); keys.hasMoreElements();)
        {
            String key = (String)keys.nextElement();
            if(form.length() > 0)
                form.append('&');
            // Each value is cast to String, so only String values may be put in the params.
            form.append(escape(key)).append('=').append(escape((String)params.get(key)));
        }
        return form.toString();
    }

    private static String escape(String text)
    {
        StringBuffer escaped = new StringBuffer();
        byte bytes[];
        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch(IOException ex)
        {
            // Falls back to the platform's default encoding if the UTF-8 name is refused.
            bytes = text.getBytes();
        }
        for(int i = 0; i < bytes.length; i++)
        {
            // The mask turns negative bytes into 128 to 255 before escaping. A space (32) becomes
            // %20, and é, UTF-8 C3 A9, becomes %C3%A9 (0xC3 >> 4 is 12, giving 'C').
            int b = bytes[i] & 0xff;
            if(b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9')
                escaped.append((char)b);
            else
                escaped.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
        }
        return escaped.toString();
    }
}
