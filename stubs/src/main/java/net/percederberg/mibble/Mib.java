// Заглушка: замена Mibble (net.percederberg.mibble), разборщика MIB, которого нет в доступных репозиториях.
package net.percederberg.mibble;

import java.util.HashMap;
import java.util.Map;

/**
 * Замена разборщика MIB Mibble (net.percederberg.mibble): объекты, прочитанные {@link MibLoader} из папки
 * MIB-файлов, с переводом имён в числовые OID и обратно.
 */
public class Mib {

    // имя -> числовой OID ("sysDescr" -> "1.3.6.1.2.1.1.1") и обратно
    private final Map<String, String> oidByName = new HashMap<>();
    private final Map<String, String> nameByOid = new HashMap<>();

    void add(String name, String oid) {
        oidByName.putIfAbsent(name, oid);
        nameByOid.putIfAbsent(oid, name);
    }

    /** Числовой OID объекта по имени или null. */
    public String getOid(String name) {
        return oidByName.get(name);
    }

    /**
     * Имя для числового OID по самому длинному известному началу с остатком в виде индекса:
     * "1.3.6.1.2.1.43.11.1.1.9.1.1" -> "prtMarkerSuppliesLevel.1.1"; null, если начало не известно.
     */
    public String getName(String numericOid) {
        String oid = numericOid.startsWith(".") ? numericOid.substring(1) : numericOid;
        for (String prefix = oid; !prefix.isEmpty(); prefix = prefix.contains(".")
                ? prefix.substring(0, prefix.lastIndexOf('.')) : "") {
            String name = nameByOid.get(prefix);
            if (name != null) {
                return name + oid.substring(prefix.length());
            }
        }
        return null;
    }
}
