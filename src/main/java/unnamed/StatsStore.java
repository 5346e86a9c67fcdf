package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The record stores of the game, each holding one text record: the race stats, and the top five
 * with the saved balance.
 */
final class StatsStore
{
    static void save(String stats)
    {
        write("stats", stats);
    }

    static String load()
    {
        return read("stats");
    }

    static void write(String storeName, String text)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte data[] = text.getBytes("UTF-8");
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Null when nothing has been saved yet.
    static String read(String storeName)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            String text = store.getNumRecords() == 0 ? null : new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
            return text;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
}
