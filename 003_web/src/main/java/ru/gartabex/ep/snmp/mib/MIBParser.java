package ru.gartabex.ep.snmp.mib;

import java.io.File;
import java.io.IOException;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;

/**
 * MIB-файлы папки mib.directory: перевод имени объекта в числовой OID для опроса устройств.
 */
public class MIBParser {

    private final Mib mib;

    public MIBParser(File dir) throws MibLoaderException, IOException {
        this.mib = MibLoader.load(dir);
    }

    /** Числовой OID объекта ("sysDescr" -> "1.3.6.1.2.1.1.1"). */
    public String getOid(String name) {
        String oid = mib.getOid(name);
        if (oid == null) {
            throw new IllegalArgumentException("Объект " + name + " не найден в MIB");
        }
        return oid;
    }
}
