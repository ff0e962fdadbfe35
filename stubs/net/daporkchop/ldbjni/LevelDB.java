// Stand-in for the native LevelDB binding: only the member this server calls; it hands on to the Java LevelDB.
package net.daporkchop.ldbjni;

import org.iq80.leveldb.DBFactory;
import org.iq80.leveldb.impl.Iq80DBFactory;

public final class LevelDB {

    /**
     * Opens LevelDB databases.
     */
    public static final DBFactory PROVIDER = Iq80DBFactory.factory;

    private LevelDB() {
    }
}
