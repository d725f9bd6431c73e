package ru.gartabex.ep.suppliesmonitoringOA;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;
import ru.gartabex.ep.dto.NomenclatureDto;
import ru.gartabex.ep.suppliesmonitoringOA.service.SuppliesMonitoringSrv;
import ru.reasy.snmp.beans.SnmpTarget;
import ru.reasy.snmp.mibs.MibException;
import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

/**
 * Holds the state of one device: ip, devId, snmpVersion and community are set through the setters
 * before getAllSupplies, and the single shared target is reconfigured on each call. As a Spring
 * singleton, one instance serves every caller, so walks must not run concurrently.
 */
@Component
public class WalkerInSuppliesWithDTO {

    private final SuppliesMonitoringDao suppliesMonitoringDao;
    private final SnmpTarget target = new SnmpTarget();
    private final SuppliesMonitoringSrv suppliesMonitoringSrv;
    private static Logger logger = LoggerFactory.getLogger(WalkerInSuppliesWithDTO.class);
    private List<NomenclatureDto> nomenclatureList;
    private String ip;
    private Long devId;
    private int snmpVersion;
    private String community = "public";

    public WalkerInSuppliesWithDTO(SuppliesMonitoringDao suppliesMonitoringDao,
                                   SuppliesMonitoringSrv suppliesMonitoringSrv) {
        this.suppliesMonitoringDao = suppliesMonitoringDao;
        // The nomenclature cache is loaded once here and reloaded only when checkNomenclature
        // writes a new entry.
        nomenclatureList = suppliesMonitoringDao.getNomenclature();
        this.suppliesMonitoringSrv = suppliesMonitoringSrv;
    }

    public void getAllSupplies(String mibPath) throws MibException, IOException {
        String mainMib = "prtMarkerSuppliesMarkerIndex";
        target.setTargetHost(ip);
        target.setSnmpVersion(snmpVersion);
        target.setCommunity(community);
        target.setTimeout(20);
        // при неудаче пробуем загрузить MIB ещё раз
        try {
            target.loadMibs(mibPath);
        } catch (Exception e) {
            target.loadMibs(mibPath);
        }
        //скролим таблицу на предмет расходников
        //получаем значение индекса расходника
        target.setObjectID(mainMib);
        MibOperations mibOps = target.getMibOperations();
        SnmpOID rootoid = mibOps.getSnmpOID(mainMib);
        boolean stOid = null != target.snmpGetNextVariable();
        // The walk ends when get-next leaves the column's subtree or the device stops answering.
        while (SnmpTarget.isInSubTree(rootoid, target.getSnmpOIDList()[0]) & stOid) {
            // получаем значение OID'а
            String thisOid = target.getObjectID();
            // The suffix after the column name is the row index, for example
            // "prtMarkerSuppliesMarkerIndex.1.3" gives ".1.3". The same suffix then addresses that
            // row in the sibling columns, so this relies on the object ID containing the column
            // name.
            String indexOid = thisOid.split(mainMib)[1];

            // получаем описание пойманого расходника на основе ранее полученного индекса
            target.setObjectID("prtMarkerSuppliesDescription" + indexOid);
            SnmpVar desc = target.snmpGetVariable();

            if (desc == null) {
                // Each skip calls nextRow from thisOid, because the column reads above have
                // already overwritten the target's object ID. Without this, the walk would not
                // advance past the current row.
                stOid = nextRow(thisOid);
                continue;
            }
            String completeDescription = new String(desc.toBytes(), StandardCharsets.UTF_8);
            String sn = getSN(completeDescription);
            // получаем тип пойманого расходника на основе ранее полученного индекса
            target.setObjectID("prtMarkerSuppliesType" + indexOid);
            SnmpVar typeSupp = target.snmpGetVariable();

            if (typeSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            // получаем цвет пойманого расходника на основе ранее полученного индекса
            target.setObjectID("prtMarkerSuppliesColorantIndex" + indexOid);
            SnmpVar colorIndexSupp = target.snmpGetVariable();

            if (colorIndexSupp == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            String colorName = "";
            // A colorant index of 0 means the supply has no colorant, so the colour name stays "".
            if ((int) colorIndexSupp.toValue() != 0) {
                // Reads the colorant row under marker 1 first, then retries under marker N, for
                // example ".1.4" and then ".4.4" when the index is 4.
                target.setObjectID("prtMarkerColorantValue.1." + colorIndexSupp.toValue());
                SnmpVar colorSupp = target.snmpGetVariable();

                if (colorSupp == null) {
                    target.setObjectID("prtMarkerColorantValue." + colorIndexSupp.toValue() + "."
                            + colorIndexSupp.toValue());
                    colorSupp = target.snmpGetVariable();
                    logger.debug(target.getContextID());
                }

                colorName = colorSupp == null ? "" : colorSupp.toString();
            }
            // получаем уровень пойманого расходника
            String suppLev = getSuppliesLevel(indexOid);

            if (suppLev == null) {
                stOid = nextRow(thisOid);
                continue;
            }
            //присваиваем уровень в %, записываем данные в БД.
            String vendor = suppliesMonitoringDao.getVendor(devId);
            Map<String, String> nomenclaturePartDescription = descriptionDelimiter(completeDescription);
            try {
                // The article is the vendor, an underscore and the parsed item name, for example
                // "V" and "Toner" give "V_Toner".
                Integer nomenclatureId = checkNomenclature(NomenclatureDto.builder()
                        .article(vendor.concat("_").concat(nomenclaturePartDescription.get("item_name")))
                        .itemName(nomenclaturePartDescription.get("item_name"))
                        .barCode(nomenclaturePartDescription.get("PN")).vendor(vendor)
                        .type(Integer.parseInt(typeSupp.getVarObject().toString())).customDescription(completeDescription)
                        .deviceId(devId).build());
                suppliesMonitoringSrv.writeDBLog(SuppliesDTO.builder().devId(devId)
                        .type(typeSupp.getVarObject().toString()).color(colorName)
                        .val(Double.parseDouble(suppLev.replace(',', '.'))).description(completeDescription).sn(sn)
                        .timeInsert(new Date()).nomenclatureId(nomenclatureId).build());
            } catch (Exception e) {
                logger.warn("ошибка сохранения номенклатуры", e);
            }
            stOid = nextRow(thisOid);
            logger.debug("devId:" + devId + " type:" + typeSupp.getVarObject() + " color:" + colorName + " val:"
                    + suppLev+ " desc:" + desc.getVarObject());
        }
    }


    // Переход к строке таблицы после thisOid; false, если устройство не ответило
    private boolean nextRow(String thisOid) {
        target.setObjectID(thisOid);
        return target.snmpGetNextVariable() != null;
    }

    /**
     * Получения уровня расходного материала в процентах
     */
    private String getSuppliesLevel(String ind) {
        double lev;
        double levMax;
        try {
            target.setObjectID("prtMarkerSuppliesLevel" + ind);
            SnmpVar levelVal = target.snmpGetVariable();

            if (levelVal == null || !levelVal.getTypeString().equals("INTEGER")) {
                return null; // если устройство не ответило или пришло значение расходника без единиц
            }
            lev = Integer.parseInt(levelVal.toString());

            target.setObjectID("prtMarkerSuppliesMaxCapacity" + ind);
            SnmpVar levelMax = target.snmpGetVariable();

            if (levelMax == null || !levelMax.getTypeString().equals("INTEGER")) {
                return null;
            }
            levMax = Integer.parseInt(levelMax.toString());
            // Zero or negative maxima cannot be used as a divisor, so the row is skipped.
            if (levMax <= 0) {
                return null; // максимум не задан: 0 или особые значения -1 (другое), -2 (неизвестно)
            }
        } catch (Exception e) {
            logger.error("Ошибка получения информации о расходных материалах", e);
            return null;
        }
        // The level is a percentage of maximum capacity with two decimals, for example 30 of 120
        // gives "25.00".
        return String.format("%.2f", (lev / levMax * 100));
    }

    /**
     * Получение серийного номера расходного материала
     * возвращает пустое значение, если серийника нет или он не подходит
     */
    public String getSN(String desc) {
        //приводим строку к верхнему регистру
        desc = desc.toUpperCase();

        //ищем символы принимаемые в серийнике
        Pattern p = Pattern.compile("([A-Z0-9]{6,24})$");
        Matcher m = p.matcher(desc);

        //если шаблон нашел
        if (m.find()){
            //в найденном проверяем наличие цифр
            Pattern p1 = Pattern.compile("[0-9]+");
            Matcher m1 = p1.matcher(m.group(1));
            if (m1.find()){
                return m.group(1);
            }
        }
        return "";

    }

    /**
     * Проверка принтера на клоны
     * возвращаем результат сравнения серийного номера устройства со снмп с серийным номером устройства в базе
     */
    public boolean checkDev(String devId, String ipDev, String mibPath) throws MibException, IOException {
        // коннектимся к устройству
        SnmpTarget st = new SnmpTarget();
        st.setTargetHost(ipDev);
        st.setSnmpVersion(2);
        st.setCommunity("public");
        // This check always uses SNMP v2 and community "public", whatever the setters configured.
        st.setTimeout(1);
        try {
            st.loadMibs(mibPath);
        } catch (Exception e) {
            st.loadMibs(mibPath);
        }

        // получаем серийный номнер
        String sn = "";
        st.setObjectID("prtGeneralSerialNumber");
        SnmpVar res = st.snmpGetNextVariable();
        if (res!=null){
            // берем значения, если не вышли ошибки
            sn= res.getVarObject().toString();
            // Values shorter than 3 characters are not treated as a serial number.
            if ((sn==null)||(sn.length()<3)){
                sn="";
            }
        } else {
            // The same target is asked once more when the first request returns nothing.
            res = st.snmpGetNextVariable();
            if (res!=null){
                // берем значения, если не вышли ошибки
                sn= res.getVarObject().toString();
                if ((sn==null)||(sn.length()<3)){
                    sn="";
                }
            }
        }

        // получаем мак адрес
        String mac = "";
        st.setObjectID("ifPhysAddress");
        res = st.snmpGetNextVariable();


        if (res!=null){
            // берем значения, если не вышли ошибки
            mac=st.snmpGet();
            // Anything shorter than 12 characters is not treated as a MAC address.
            if ((mac==null)||(mac.length()<12)){
                mac="";
            } else {
                mac = mac.replace(" ", "");
            }

        } else {
            res = st.snmpGetNextVariable();
            if (res!=null){
                // берем значения, если не вышли ошибки
                mac=st.snmpGet();
                if (mac!=null){
                    // пробелы не записваем сразу, потому что это еще и инорировнеие, если маков нет
                    mac = mac.replace(" ", "");
                    if (mac.length()<12){
                        mac="";
                    }
                }
            }
        }

        return suppliesMonitoringDao.checkSnMac(devId, sn, mac);
    }

    public void checkCounter(String devId, String ipDev, String mibPath) throws MibException, IOException {
        // коннектимся к устройству
        SnmpTarget st = new SnmpTarget();
        st.setTargetHost(ipDev);
        st.setSnmpVersion(2);
        st.setCommunity("public");
        st.setTimeout(1);
        try {
            st.loadMibs(mibPath);
        } catch (Exception e) {
            st.loadMibs(mibPath);
        }

        // получаем количество оботтков
        st.setObjectID("prtMarkerLifeCount");
        SnmpVar countGet = st.snmpGetNextVariable();

        // если не нулл, то значит что значение есть и нам нужно обновить количество оборотов
        if (countGet !=null){
            // Only sends a value when the device answered, and passes the counter as text.
            suppliesMonitoringDao.checkCounterInBase(devId, countGet.toValue().toString());
        }
    }

    /**
     * метод разбирает описание расходника на составляющие
     * return Map, в котором храниться разобранное описание расходника:
     * item_name - наименование расходника.
     * PN - парт-наймбер, серийный фабричный номер расходника.
     * SN - серийный номер расходника.
     */
    public static Map<String, String> descriptionDelimiter(String desc) {
        // Splitting on comma, semicolon and space leaves empty tokens where delimiters repeat.
        // These are appended without a space, so the gaps do not multiply. "Black Toner, PN:X1
        // SN:9" gives item_name "Black Toner", PN "PN:X1" and SN "SN:9", with their labels kept.
        List<String> descList = new ArrayList<>(Arrays.asList(desc.split("[,; ]")));
        Map<String, String> description = new HashMap<>();
        boolean isItemNameFind = false;
        boolean isPNFind = false;
        boolean isSNFind = false;
        String item_name = "";
        String pn = "";
        String sn = "";
        for (int i = 0; i < descList.size(); i++) {
            if (!isItemNameFind) {  // ищем наименование расходника
                do {
                    // The match is a case-sensitive substring test, so any token containing PN,
                    // P/N, SN or S/N ends the item name.
                    if (descList.get(i).contains("PN") || descList.get(i).contains("P/N") ||
                            descList.get(i).contains("SN") || descList.get(i).contains("S/N")) {
                        isItemNameFind = true;
                        break;
                    }
                    // Both branches advance i, so each token is consumed exactly once.
                    item_name += (descList.get(i).isEmpty() ? descList.get(i++) :
                            //вычихтляем пустые разрывы между наименованием и парт-наймбер так как если описание после наименования на локали, то после него идет пробел. если нет, то нет
                            descList.get(i++) + " ");
                }
                while (i != descList.size());
                // описание закончилось
                if (i == descList.size()) {
                    break;
                }
            }

            // The PN section runs up to the first SN token, and the SN section runs up to the
            // first PN token.
            if (!isPNFind && (descList.get(i).contains("PN") || descList.get(i).contains("P/N"))) { // если нашли PN (но не SN.. затупили в описании
                do {
                    if (descList.get(i).contains("SN") || descList.get(i).contains("S/N")) {
                        isPNFind = true;
                        break;
                    }
                    pn += (descList.get(i).isEmpty() ? descList.get(i++) : descList.get(i++) + " ");
                }
                while (i != descList.size());
                // описание закончилось
                if (i == descList.size()) {
                    break;
                }
            }

            if (!isSNFind && (descList.get(i).contains("SN") || descList.get(i).contains("S/N"))) {
                do {
                    if (descList.get(i).contains("PN") || descList.get(i).contains("P/N")) {
                        isSNFind = true;
                        break;
                    }
                    sn += (descList.get(i).isEmpty() ? descList.get(i++) : descList.get(i++) + " ");
                } while (i != descList.size());
                i--; // PN после SN: следующий круг цикла начнёт с него, а не пропустит
            }
        }
        description.put("item_name", item_name.trim());
        description.put("PN", pn.trim());
        description.put("SN", sn.trim());
        return description;
    }

    private Integer checkNomenclature(NomenclatureDto nomenclature) {
        // On a miss, the new item is written and the whole list is reloaded. A failed write is
        // only logged.
        if (!nomenclatureList.contains(nomenclature)) {
            try {
                suppliesMonitoringDao.writeNomenclature(nomenclature);
            } catch (Exception exception) {
                logger.warn("Ошибка сохранения нового объекта!!!", exception);
            }
            nomenclatureList = suppliesMonitoringDao.getNomenclature();
            logger.info("add new nomenclature");
        }
        // The lookup matches on item name, vendor and device only. get() throws when nothing
        // matches, and getAllSupplies catches and logs that.
        return nomenclatureList.stream().filter(n -> n.getItemName().equals(nomenclature.getItemName()) &&
                n.getVendor().equals(nomenclature.getVendor()) &&
                Objects.equals(n.getDeviceId(), nomenclature.getDeviceId())).findAny().get().getId();
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setCommunity(String community) {
        this.community = community;
    }
}
