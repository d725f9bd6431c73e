// Заглушка: замена Mibble (net.percederberg.mibble), разборщика MIB, которого нет в доступных репозиториях.
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Замена разборщика MIB Mibble (net.percederberg.mibble): читает MIB-файлы в простой форме SMI и находит в них
 * присваивания OID ({@code имя OBJECT-TYPE ... ::= { родитель n }}, {@code OBJECT IDENTIFIER}, {@code MODULE-IDENTITY}
 * и т. п.). Имена родителей ищутся во всех файлах сразу, поэтому IMPORTS не разбираются.
 */
public class MibLoader {

    private static final Pattern ASSIGNMENT = Pattern.compile("\\b([a-z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE"
            + "|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE"
            + "|AGENT-CAPABILITIES)\\b.*?::=\\s*\\{([^}]*)}", Pattern.DOTALL);
    // компонент OID: имя, имя(число) или число
    private static final Pattern COMPONENT = Pattern.compile("([a-z][\\w-]*)(?:\\((\\d+)\\))?|(\\d+)");

    /** Читает все файлы папки (или один файл). */
    public static Mib load(File dirOrFile) throws IOException, MibLoaderException {
        File[] files = dirOrFile.isDirectory() ? dirOrFile.listFiles(File::isFile) : new File[] {dirOrFile};
        if (files == null || !dirOrFile.exists()) {
            throw new MibLoaderException("Нет MIB-файлов: " + dirOrFile);
        }
        Arrays.sort(files);
        // имя -> {родитель или число, остаток ".n.m", файл}
        Map<String, String[]> defs = new LinkedHashMap<>();
        for (File file : files) {
            parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1), file, defs);
        }
        Map<String, String> oids = new HashMap<>(Map.of("ccitt", "0", "iso", "1", "joint-iso-ccitt", "2"));
        boolean progress = true;
        while (progress) {
            progress = false;
            for (Map.Entry<String, String[]> def : defs.entrySet()) {
                String parent = def.getValue()[0].matches("\\d+") ? def.getValue()[0] : oids.get(def.getValue()[0]);
                if (parent != null && !oids.containsKey(def.getKey())) {
                    oids.put(def.getKey(), parent + def.getValue()[1]);
                    progress = true;
                }
            }
        }
        Mib mib = new Mib();
        for (Map.Entry<String, String[]> def : defs.entrySet()) {
            String[] d = def.getValue();
            if (!oids.containsKey(def.getKey())) {
                throw new MibLoaderException("Не найден родитель " + d[0] + " объекта " + def.getKey()
                        + " (" + d[2] + ")");
            }
            mib.add(def.getKey(), oids.get(def.getKey()));
        }
        return mib;
    }

    private static void parse(String text, File file, Map<String, String[]> defs) throws MibLoaderException {
        // комментарии, строки в кавычках, IMPORTS и состав SEQUENCE не участвуют в разборе
        text = text.replaceAll("\"[^\"]*\"", "\"\"").replaceAll("--[^\n]*", "")
                .replaceAll("(?s)\\bIMPORTS\\b.*?;", "").replaceAll("\\bSEQUENCE\\s*\\{[^}]*}", "SEQUENCE");
        Matcher m = ASSIGNMENT.matcher(text);
        while (m.find()) {
            // { родитель 1 2 }, { iso org(3) dod(6) 1 } или { 1 3 6 1 }
            String[] parts = m.group(3).trim().replaceAll("\\s*\\(\\s*(\\d+)\\s*\\)", "($1)").split("\\s+");
            String parent = null;
            StringBuilder rest = new StringBuilder();
            for (String part : parts) {
                Matcher c = COMPONENT.matcher(part);
                if (!c.matches() || parent != null && c.group(2) == null && c.group(3) == null) {
                    throw new MibLoaderException("Не разобран OID {" + m.group(3).trim() + "} у " + m.group(1)
                            + " в " + file);
                }
                String number = c.group(2) != null ? c.group(2) : c.group(3);
                if (parent == null) {
                    parent = number != null ? number : c.group(1);
                } else {
                    rest.append('.').append(number);
                }
            }
            defs.putIfAbsent(m.group(1), new String[] {parent, rest.toString(), file.toString()});
        }
    }
}
