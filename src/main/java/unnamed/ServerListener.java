package unnamed;

/** A screen that asked the game's server for something and takes its reply. */
interface ServerListener
{
    void received(String reply);

    void failed(String message);
}
