package net.percederberg.mibble;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Замена разборщика MIB Mibble (net.percederberg.mibble): объекты, прочитанные {@link MibLoader} из папки
 * MIB-файлов, с переводом имён в числовые OID и обратно.
 */
public class Mib {

    /** Объект MIB: имя, числовой OID ("1.3.6.1.2.1.1.1"), синтаксис ("DisplayString"; null у узлов) и модуль. */
    public record Symbol(String name, String oid, String syntax, String module) {
    }

    private final Map<String, Symbol> byName = new LinkedHashMap<>();
    private final Map<String, Symbol> byOid = new HashMap<>();

    void add(Symbol symbol) {
        byName.putIfAbsent(symbol.name(), symbol);
        byOid.putIfAbsent(symbol.oid(), symbol);
    }

    /** Все объекты в порядке чтения. */
    public Collection<Symbol> getSymbols() {
        return Collections.unmodifiableCollection(byName.values());
    }

    /** Объект по имени или null. */
    public Symbol getSymbol(String name) {
        return byName.get(name);
    }

    /** Числовой OID объекта по имени или null. */
    public String getOid(String name) {
        Symbol symbol = byName.get(name);
        return symbol == null ? null : symbol.oid();
    }

    /**
     * Имя для числового OID по самому длинному известному началу с остатком в виде индекса:
     * "1.3.6.1.2.1.43.11.1.1.9.1.1" -> "prtMarkerSuppliesLevel.1.1"; null, если начало не известно.
     */
    public String getName(String numericOid) {
        String oid = numericOid.startsWith(".") ? numericOid.substring(1) : numericOid;
        for (String prefix = oid; !prefix.isEmpty(); prefix = prefix.contains(".")
                ? prefix.substring(0, prefix.lastIndexOf('.')) : "") {
            Symbol symbol = byOid.get(prefix);
            if (symbol != null) {
                return symbol.name() + oid.substring(prefix.length());
            }
        }
        return null;
    }
}
