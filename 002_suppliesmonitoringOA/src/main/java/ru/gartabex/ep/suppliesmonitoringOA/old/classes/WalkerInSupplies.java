/*
 * Reads printer supply data over SNMP v2 with the community "public" and hands device checks to
 * SuppliesMonitoringDao. getAllSupplies walks the prtMarkerSupplies table one row at a time on the
 * shared target, reads description, type, colorant and level for each index, and returns one
 * string map per supply. It relies on the public ip and devId fields, which must be set first;
 * checkDev sets ip as a side effect. checkDev and checkCounter each build their own SnmpTarget per
 * call and pass the serial number, MAC or life counter to the DAO.
 */
package ru.gartabex.ep.suppliesmonitoringOA.old.classes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;
import ru.reasy.snmp.beans.SnmpTarget;
import ru.reasy.snmp.mibs.MibException;
import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

/**
 * Определяет параметры из раздела PRTMARKER (prtMarkerSupplies)
 */
@Component
public class WalkerInSupplies {

    private final SuppliesMonitoringDao suppliesMonitoringDao;

    /**
     * Host for getAllSupplies; set directly by the caller or by checkDev.
     */
    public String ip = null;
    /**
     * Copied into every returned map under "devId"; null unless the caller sets it.
     */
    public String devId = null;

    public WalkerInSupplies(SuppliesMonitoringDao suppliesMonitoringDao) {
        this.suppliesMonitoringDao = suppliesMonitoringDao;
    }

    /**
     * Shared by getAllSupplies, nextRow and getSuppliesLevel; each step overwrites its object ID,
     * so these calls depend on running strictly one after another.
     */
    private final SnmpTarget target = new SnmpTarget();

    private static Logger logger = LoggerFactory.getLogger(WalkerInSupplies.class);

    //ищем параметры в MIB файле
    public List<Map<String, String>> getAllSupplies(String mibPath) throws MibException, IOException {

        target.setTargetHost(ip);
        target.setSnmpVersion(2);

        target.setCommunity("public");
        target.setTimeout(1);
        target.loadMibs(mibPath);
        // now starts the MIB walking
        String mainMib = "prtMarkerSuppliesMarkerIndex";
        target.setObjectID(mainMib);
        MibOperations mibOps = target.getMibOperations();

        SnmpOID rootoid = mibOps.getSnmpOID(mainMib);
        // GetNext from the column name moves the target to the first row, so getObjectID then
        // returns that row's full OID; if there is no answer, the loop body never runs.
        boolean stOid = target.snmpGetNextVariable() != null;

        List<Map<String, String>> suppliesInfo = new ArrayList<>();
        // The walk ends once GetNext leaves the prtMarkerSuppliesMarkerIndex subtree or the device
        // stops answering.
        while (SnmpTarget.isInSubTree(rootoid, target.getSnmpOIDList()[0]) & stOid) {
            Map<String, String> paramList = new HashMap<>();
            String thisOid = target.getObjectID();
            // The text after the column name is the row index, e.g. an object ID ending
            // "prtMarkerSuppliesMarkerIndex.1.3" gives ".1.3", which is appended to each sibling
            // column name.
            String indexOid = thisOid.split(mainMib)[1];
            target.setObjectID("prtMarkerSuppliesDescription" + indexOid);
            SnmpVar desc = target.snmpGetVariable();
            // A missing column drops only this row: nextRow moves back to thisOid and steps past
            // it.
            if (desc == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            logger.debug("prtMarkerSuppliesDescription" + indexOid);
            String sn = getSN(desc.toValue() + "");

            target.setObjectID("prtMarkerSuppliesType" + indexOid);
            SnmpVar typeSupp = target.snmpGetVariable();
            if (typeSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            logger.debug("prtMarkerSuppliesType: " + typeSupp);

            target.setObjectID("prtMarkerSuppliesColorantIndex" + indexOid);
            SnmpVar colorIndexSupp = target.snmpGetVariable();
            if (colorIndexSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            logger.debug("prtMarkerSuppliesColorantIndex: " + colorIndexSupp);
            String colorName = "";
            // Colorant index 0 means no colorant and leaves color empty; the cast expects the
            // value to be an Integer.
            if ((Integer) colorIndexSupp.toValue() != 0) {
                // Tries the colorant under marker 1 first, then with the index in both places,
                // e.g. index 3 tries prtMarkerColorantValue.1.3 and then .3.3; if both fail, the
                // whole supply row is dropped.
                target.setObjectID("prtMarkerColorantValue.1." + colorIndexSupp.toValue());
                SnmpVar colorSupp = target.snmpGetVariable();
                if (colorSupp == null) {
                    target.setObjectID("prtMarkerColorantValue." + colorIndexSupp.toValue() + "." + colorIndexSupp.toValue());
                    colorSupp = target.snmpGetVariable();
                    if (colorSupp == null) {
                        stOid = nextRow(thisOid);
                        continue;
                    }
                    logger.debug(target.getContextID());
                    logger.debug("prtMarkerColorantValue: " + colorSupp);
                }
                colorName = colorSupp + "";
            }
            paramList.put("devId", devId);
            paramList.put("type", typeSupp.getVarObject() + "");
            paramList.put("color", colorName);

            // A row with no usable percentage is left out of the result entirely.
            String suppLev = getSuppliesLevel(indexOid);
            if (suppLev == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            paramList.put("val", suppLev);

            paramList.put("desc", (String) desc.getVarObject());
            paramList.put("sn", sn);

            suppliesInfo.add(paramList);
            // Advancing from thisOid is needed because the column reads above moved the target
            // away from the index column.
            stOid = nextRow(thisOid);
            logger.debug("devId:" + devId + " type:" + typeSupp.getVarObject() + " color:" + colorName + " val:" + suppLev + " desc:" + desc.getVarObject());
        }
        return suppliesInfo;
    }

    // Переход к строке таблицы после thisOid; false, если устройство не ответило
    private boolean nextRow(String thisOid) {
        target.setObjectID(thisOid);
        return target.snmpGetNextVariable() != null;
    }

    /**
     * Returns the level as a percentage of max capacity with two decimals, or null when either
     * value is missing or not INTEGER, or the max is not positive. Example: level 30 of max 120
     * gives 30/120*100 = "25.00". A negative level is not filtered, so -3 of 100 gives "-3.00".
     * String.format uses the default locale, so the separator may be a comma.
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
            if (levelMax == null) {
                return null;
            }
            if (levelMax.getTypeString().equals("INTEGER")) {
                levMax = Integer.parseInt(levelMax.toString());
            } else {
                return null;
            }
            if (levMax <= 0) {
                return null; // максимум не задан: 0 или особые значения -1 (другое), -2 (неизвестно)
            }
        } catch (Exception e) {
            // SNMP or parse errors are logged and turned into null, the same as a missing value.
            logger.error("Ошибка получения информации о расходных материалах", e);
            return null;
        }

        return String.format("%.2f", lev / levMax * 100);
    }

    /**
     * Takes the uppercased description and returns its trailing run of 6 to 24 letters or digits,
     * but only if that run contains a digit; otherwise it returns "". Example: "Black Toner
     * CE285A" yields "CE285A", while "Black Toner" has only five characters after its space and
     * yields "".
     */
    private String getSN(String desc) {
        desc = desc.toUpperCase();
        Pattern p = Pattern.compile("([A-Z0-9]{6,24})$");
        Matcher m = p.matcher(desc);
        if (m.find()) {

            Pattern p1 = Pattern.compile("[0-9]+");
            Matcher m1 = p1.matcher(m.group(1));
            // A tail made only of letters, such as "MAGENTA", is rejected here.
            if (m1.find()) {

                return m.group(1);
            }

        }
        return "";
    }

    // проверка адреса на наличие в БД
    public boolean checkDev(String devId, String ipDev, String mibPath) throws MibException, IOException {

        ip = ipDev;
        SnmpTarget st = new SnmpTarget();
        st.setTargetHost(ipDev);
        st.setSnmpVersion(2);
        st.setCommunity("public");
        st.setTimeout(1);
        st.loadMibs(mibPath);

        String sn = "";
        st.setObjectID("prtGeneralSerialNumber");
        // GetNext from the column name gives the first instance; when it gets no answer, the code
        // tries GetNext once more on the same target.
        SnmpVar res = st.snmpGetNextVariable();
        if (res != null) {
            sn = res.getVarObject().toString();
            // A serial shorter than 3 characters counts as no serial, so "" reaches the DAO.
            if (sn == null || sn.length() < 3) {
                sn = "";
            }
        } else {
            res = st.snmpGetNextVariable();
            if (res != null) {
                sn = res.getVarObject().toString();
                if (sn == null || sn.length() < 3) {
                    sn = "";
                }
            }
        }

        String mac = "";
        st.setObjectID("ifPhysAddress");
        res = st.snmpGetNextVariable();
        if (res != null) {
            // In this branch the length is checked before spaces are removed; in the retry branch
            // it is checked after. For example, "00 1A 2B 3C 4D 5E" becomes "001A2B3C4D5E".
            mac = st.snmpGet();

            if (mac != null && mac.length() >= 12) {
                mac = mac.replace(" ", "");
            } else {
                mac = "";
            }

        } else {
            res = st.snmpGetNextVariable();
            if (res != null) {
                mac = st.snmpGet();
                if (mac != null) {
                    mac = mac.replace(" ", "");
                    if (mac.length() < 12) {
                        mac = "";
                    }
                }

            }
        }

        // The DAO decides whether the device id, serial and MAC match a stored record.
        return suppliesMonitoringDao.checkSnMac(devId, sn, mac);
    }

    //получение целого числа из счетчика свойств принтера
    public void checkCounter(String devId, String ipDev, String mibPath) throws MibException, IOException {
        SnmpTarget st = new SnmpTarget();
        st.setTargetHost(ipDev);
        st.setSnmpVersion(2);
        st.setCommunity("public");
        st.setTimeout(1);
        st.loadMibs(mibPath);

        st.setObjectID("prtMarkerLifeCount");
        SnmpVar countGet = st.snmpGetNextVariable();

        if (countGet != null) {
            suppliesMonitoringDao.checkCounterInBase(devId, countGet.toValue().toString());
        }
    }

}
