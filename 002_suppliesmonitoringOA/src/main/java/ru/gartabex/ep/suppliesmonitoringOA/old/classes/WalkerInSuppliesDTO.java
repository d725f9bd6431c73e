/*
 * Walks the same printer supplies table as WalkerInSupplies, but also opens a database connection
 * through SqlExec, writes each complete row with writeDBLog, and keeps a SuppliesDTO per row in
 * suppliesDTOInfo. Callers set ip and devId, call getAllSupplies, then read the DTOs with
 * getSuppliesDTOInfo. The DTO list belongs to the instance and is never cleared, so repeated walks
 * on one instance add to it. When a colorant lookup fails, the row is kept with an empty color.
 */
package ru.gartabex.ep.suppliesmonitoringOA.old.classes;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.gartabex.ep.dto.SuppliesDTO;
import ru.reasy.snmp.beans.SnmpTarget;
import ru.reasy.snmp.mibs.MibException;
import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

/**
 * Определяет параметры из раздела PRTMARKER (prtMarkerSupplies) и записывает их
 * в БД
 */
public class WalkerInSuppliesDTO {

    public String ip = null;
    public String devId = null;
    private final SnmpTarget target = new SnmpTarget();

    /**
     * Added to on every getAllSupplies call; getSuppliesDTOInfo returns this same list, not a
     * copy.
     */
    List<SuppliesDTO> suppliesDTOInfo = new ArrayList<>();

    private static Logger logger = LoggerFactory.getLogger(WalkerInSuppliesDTO.class);

    //ищем параметры в MIB файле
    public List<Map<String, String>> getAllSupplies(String url, String login, String pass, String mibPath) throws MibException, IOException, SQLException {
        String mainMib = "prtMarkerSuppliesMarkerIndex";
        target.setTargetHost(ip);
        target.setSnmpVersion(2);
        target.setCommunity("public");
        // The timeout here is 20, where WalkerInSupplies uses 1.
        target.setTimeout(20);
        target.loadMibs(mibPath);
        // now starts the MIB walking
        target.setObjectID(mainMib);
        MibOperations mibOps = target.getMibOperations();

        SnmpOID rootoid = mibOps.getSnmpOID(mainMib);
        boolean stOid = target.snmpGetNextVariable() != null;
        // One connection serves the whole walk and is closed by conDest after the loop.
        SqlExec sEx = new SqlExec(url, login, pass);
        List<Map<String, String>> suppliesInfo = new ArrayList<>();

        while (SnmpTarget.isInSubTree(rootoid, target.getSnmpOIDList()[0]) & stOid) {
            Map<String, String> paramList = new HashMap<>();
            String thisOid = target.getObjectID();
            // The row index is taken from the text after the column name, as in WalkerInSupplies.
            String indexOid = thisOid.split(mainMib)[1];
            // Created for every row but added to the list only when the row completes.
            SuppliesDTO suppliesDTO = new SuppliesDTO();
            target.setObjectID("prtMarkerSuppliesDescription" + indexOid);
            SnmpVar desc = target.snmpGetVariable();
            if (desc == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            String sn = getSN(desc.toValue() + "");
            target.setObjectID("prtMarkerSuppliesType" + indexOid);
            SnmpVar typeSupp = target.snmpGetVariable();
            if (typeSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }

            target.setObjectID("prtMarkerSuppliesColorantIndex" + indexOid);
            SnmpVar colorIndexSupp = target.snmpGetVariable();
            if (colorIndexSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            String colorName = "";
            if ((Integer) colorIndexSupp.toValue() != 0) {
                target.setObjectID("prtMarkerColorantValue.1." + colorIndexSupp.toValue());
                SnmpVar colorSupp = target.snmpGetVariable();
                if (colorSupp == null) {
                    target.setObjectID("prtMarkerColorantValue." + colorIndexSupp.toValue() + "." + colorIndexSupp.toValue());
                    colorSupp = target.snmpGetVariable();
                    logger.debug(target.getContextID());
                }
                // A failed second lookup leaves color empty instead of dropping the row.
                colorName = colorSupp == null ? "" : colorSupp + "";
            }
            paramList.put("devId", devId);
            paramList.put("type", typeSupp.getVarObject() + "");
            paramList.put("color", colorName);

            String suppLev = getSuppliesLevel(indexOid);
            if (suppLev == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            // getSuppliesLevel formats with the default locale, so a comma separator is swapped
            // before parsing, e.g. "25,00" becomes 25.0.
            suppliesDTO.setVal(Double.parseDouble(suppLev.replace(',', '.')));
            paramList.put("val", suppLev);

            paramList.put("desc", (String) desc.getVarObject());
            paramList.put("sn", sn);

            // Long.parseLong throws NumberFormatException when devId is null or not numeric, which
            // ends the walk.
            suppliesDTO.setDevId(Long.parseLong(devId));
            suppliesDTO.setType(typeSupp.getVarObject() + "");
            suppliesDTO.setColor(colorName);
            suppliesDTO.setDescription((String) desc.getVarObject());
            suppliesDTO.setSn(sn);
            // The timestamp comes from the JVM clock when the row is built.
            suppliesDTO.setTimeInsert(new Date());

            suppliesInfo.add(paramList);

            suppliesDTOInfo.add(suppliesDTO);
            // Runs after both lists are updated, so the row stays in them even if writeDBLog only
            // logs an insert error; an SQLException from its select propagates and ends the walk.
            sEx.writeDBLog(paramList);
            stOid = nextRow(thisOid);
            logger.debug("devId:" + devId + " type:" + typeSupp.getVarObject() + " color:" + colorName + " val:" + suppLev + " desc:" + desc.getVarObject());
        }
        // Reached only when the loop finishes without an exception.
        sEx.conDest();
        return suppliesInfo;
    }

    public List<SuppliesDTO> getSuppliesDTOInfo() {
        return suppliesDTOInfo;
    }

    // Переход к строке таблицы после thisOid; false, если устройство не ответило
    private boolean nextRow(String thisOid) {
        // Moves back to the index column, because the column reads moved the target's object ID
        // away from it.
        target.setObjectID(thisOid);
        return target.snmpGetNextVariable() != null;
    }

    /**
     * Same calculation as WalkerInSupplies: the percent of max capacity with two decimals, or
     * null; e.g. level 45 of max 60 gives "75.00".
     */
    private String getSuppliesLevel(String ind) {
        double lev, levMax;
        try {
            target.setObjectID("prtMarkerSuppliesLevel" + ind);
            SnmpVar levelVal = target.snmpGetVariable();
            if (levelVal == null) {
                return null;
            }
            if (levelVal.getTypeString().equals("INTEGER")) {
                lev = Integer.parseInt(levelVal.toString());
            } else {
                return null;
            }
            target.setObjectID("prtMarkerSuppliesMaxCapacity" + ind);
            SnmpVar levelMax = target.snmpGetVariable();
            if (levelMax != null && levelMax.getTypeString().equals("INTEGER")) {
                levMax = Integer.parseInt(levelMax.toString());
            } else {
                return null;
            }
            if (levMax <= 0) {
                return null; // максимум не задан: 0 или особые значения -1 (другое), -2 (неизвестно)
            }
        } catch (Exception e) {
            logger.error("Ошибка получения информации о расходных материалах", e);
            return null;
        }

        return String.format("%.2f", lev / levMax * 100);
    }

    /**
     * Same rule as WalkerInSupplies.getSN: the trailing 6 to 24 letters or digits of the
     * uppercased description if that run contains a digit, else "".
     */
    private String getSN(String desc) {
        desc = desc.toUpperCase();
        Pattern p = Pattern.compile("([A-Z0-9]{6,24})$");
        Matcher m = p.matcher(desc);
        if (m.find()) {

            Pattern p1 = Pattern.compile("[0-9]+");
            Matcher m1 = p1.matcher(m.group(1));
            if (m1.find()) {

                return m.group(1);
            }

        }
        return "";
    }
}
