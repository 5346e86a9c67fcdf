package unnamed;

import java.util.Hashtable;

final class ServerClient
{
    String serverAddress;

    String resolve(String address)
    {
        return "http://" + address + "/game";
    }

    void send(Hashtable params, String url)
    {
    }
}
