/*
 * Wraps one JDBC connection opened in the constructor and runs the queries the older polling code
 * needs against the printers, suppliesLog, properties, counterLog, iana and nomenclature tables.
 * The constructor does not throw on a failed connect; it only leaves isCon false, so callers must
 * check that flag, because every other method uses con without a null check. Each method creates
 * its own statements per call, writeDBLog hands its inserts to insertSuppliesLog, and the owner
 * must call conDest to release the connection.
 */
package ru.gartabex.ep.suppliesmonitoringOA.old.classes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.gartabex.ep.dto.NomenclatureDto;

public class SqlExec {

    /**
     * Public and still null when the constructor's getConnection fails.
     */
    public Connection con = null;
    /**
     * True only when the constructor obtained a connection; it is the only sign of failure, since
     * the constructor never throws.
     */
    public boolean isCon = false;
    private static Logger logger = LoggerFactory.getLogger(SqlExec.class);

    public SqlExec(String url, String login, String pass) {
        try {
            con = DriverManager.getConnection(url, login, pass);
            isCon = true;
        } catch (SQLException ex) {
            // The SQLException is logged and not rethrown, so construction always completes.
            logger.error("ERROR: ", ex);
        }
    }

    // Разрыв соединения с БД
    public void conDest() throws SQLException {
        // Precondition: the connection was opened; with isCon false, con is null and this throws
        // NullPointerException.
        con.close();
    }

    @Deprecated
    // получение таблицы принтеров в виде ID => IP
    public Map<Integer, String> getListDev() throws SQLException {

        Map<Integer, String> printList = new HashMap<>();

        Statement st = con.createStatement();
        // inet_ntoa turns the numeric ip column into dotted text on the database side, e.g.
        // 3232235777 becomes 192.168.1.1.
        ResultSet resSelectPrint = st.executeQuery("select id, inet_ntoa(ip) as ip from printers");

        while (resSelectPrint.next()) {
            printList.put(resSelectPrint.getInt("id"), resSelectPrint.getString("ip"));
        }
        resSelectPrint.close();
        st.close();
        return printList;
    }

    //вносим данные по расходным материалам в БД
    @Deprecated
    public void writeDBLog(Map<String, String> listParam) throws SQLException {

        // Takes only the newest row (highest id) for the same device, type, color and description,
        // so a new row is written only when there is no history or the reading changed; the map
        // key "desc" feeds the description column.
        PreparedStatement st = con.prepareStatement("select `val` from suppliesLog where `devId`=? and `type` = ? and `color` = ? and `description` = ? order by id desc limit 1");
        st.setString(1, listParam.get("devId"));
        st.setString(2, listParam.get("type"));
        st.setString(3, listParam.get("color"));
        st.setString(4, listParam.get("desc"));

        ResultSet rs = st.executeQuery();

        if (rs.next()) {
            // The comparison is on strings: a stored "42.50" against a new "40.00" inserts a row,
            // and an equal value inserts nothing.
            if (!rs.getString("val").equals(listParam.get("val"))) {
                try {
                    // Insert failures are logged and not rethrown, so one bad row does not end the
                    // caller's walk.
                    insertSuppliesLog(listParam);
                } catch (SQLException sex) {
                    logger.error("Ошибка класса SqlExec, метод writeDBLog блок if", sex);

                }
            }
        } else {
            try {
                insertSuppliesLog(listParam);
                logger.info("SuppliesWorker inserted info in DB");
            } catch (SQLException sex) {
                logger.error("Ошибка класса SqlExec, метод writeDBLog блок else", sex);
            }
        }
        // Under JDBC rules, closing the statement also closes rs.
        st.close();
    }

    // добавление записи о расходном материале в suppliesLog
    private void insertSuppliesLog(Map<String, String> listParam) throws SQLException {
        // try-with-resources closes the insert statement even when execute throws; the key "desc"
        // goes to description and "sn" goes to snSupp.
        try (PreparedStatement insSt = con.prepareStatement("insert into suppliesLog (`devId`, `type`, `color`, `val`, `description`, `snSupp`) values (?, ?, ?, ?, ?, ?)")) {
            insSt.setString(1, listParam.get("devId"));
            insSt.setString(2, listParam.get("type"));
            insSt.setString(3, listParam.get("color"));
            insSt.setString(4, listParam.get("val"));
            insSt.setString(5, listParam.get("desc"));
            insSt.setString(6, listParam.get("sn"));
            insSt.execute();
        }
    }

    // получение параметров из БД
    @Deprecated
    public int getParam(String parName) throws SQLException {
        // Stays 0 when no properties row matches, so a missing parameter cannot be told apart from
        // a stored zero.
        int valParam = 0;
        PreparedStatement st = con.prepareStatement("select `prop_value` from `properties` where parameter=?");
        st.setString(1, parName);
        ResultSet resSelectPrint = st.executeQuery();

        if (resSelectPrint.next()) {
            valParam = resSelectPrint.getInt("prop_value");
        }
        resSelectPrint.close();
        st.close();
        return valParam;
    }

    @Deprecated
    // проверка наличя IP адреса в БД по серийному номеру и MAC
    public boolean checkSnMac(String devId, String SN, String mac) throws SQLException {
        // Bind order follows the WHERE clause (id, mac, sn), not the order of the method's
        // parameters.
        PreparedStatement st = con.prepareStatement("SELECT ip FROM `printers` WHERE id=? AND macAddress=? AND sn=?");
        st.setString(1, devId);
        st.setString(2, mac);
        st.setString(3, SN);
        ResultSet resCheckSnMac = st.executeQuery();

        // Any matching row means id, MAC and serial all agree; the ip column that is selected is
        // never read.
        if (resCheckSnMac.next()) {
            resCheckSnMac.close();
            st.close();
            return true;
        }
        resCheckSnMac.close();
        st.close();
        return false;
    }

    // проверка и добавление информации о счетчике
    @Deprecated
    public void checkCounterInBase(String devId, String counter) {

        // Any exception, including NumberFormatException from a non-numeric counter, is logged
        // here and never reaches the caller.
        try {
            String queryGetMaxCountVal = "SELECT `counter` FROM `printers` WHERE `id`=?";
            PreparedStatement st = con.prepareStatement(queryGetMaxCountVal);
            st.setString(1, devId);
            ResultSet rsMaxVal = st.executeQuery();

            if (rsMaxVal.next()) {
                // Writes only on a change: stored 1200 and reported "1250" updates printers and
                // adds a counterLog row, while "1200" writes nothing, and so does an id with no
                // printers row.
                if (rsMaxVal.getInt("counter") != Integer.parseInt(counter)) {
                    try {
                        String upQuery = "UPDATE `printers` SET `counter`=? WHERE `id`=?";
                        PreparedStatement upSt = con.prepareStatement(upQuery);
                        upSt.setString(1, counter);
                        upSt.setString(2, devId);
                        upSt.execute();
                        upSt.close();
                        // now() stamps the log row with the database server's clock, not the
                        // JVM's.
                        PreparedStatement logSt = con.prepareStatement("INSERT INTO `counterLog` (`idDev`, `counterValue`, `timeSetValue`) VALUES (?, ?, now())");
                        logSt.setString(1, devId);
                        logSt.setString(2, counter);
                        logSt.execute();
                        logSt.close();
                    } catch (SQLException ex) {
                        logger.error("Ошибка класса SqlExec, метод checkCounterInBase, блок if", ex);

                    }
                }
            }

            st.close();
            rsMaxVal.close();
        } catch (Exception ex) {
            logger.error("Ошибка класса SqlExec, метод checkCounterInBase, блок try/catch", ex);
        }
    }

    // Получение из БД производителя принтера
    @Deprecated
    public String getVendor(int id) {
        // Stays null when no iana row matches; if there are several rows, the last one read wins.
        String vendor = null;
        try {
            Statement st = con.createStatement();
            // The WHERE on iana.id drops the rows that the left join left without an iana match,
            // so only printers with a vendor entry count.
            String query = "SELECT iana.vendor FROM printers LEFT JOIN iana ON printers.id = iana.id WHERE iana.id = " + id;
            ResultSet set = st.executeQuery(query);
            while (set.next()) {
                vendor = set.getString("vendor");
            }
            set.close();
            st.close();
        } catch (SQLException e) {
            logger.error("Ошибка класса SqlExec, метод getVendor", e);
        }
        return vendor;
    }

    // запись номенклатуры в БД
    @Deprecated
    public void writeNomenclature(NomenclatureDto nomenclature) {
        try {
            String query = "INSERT INTO nomenclature (`article`, `item_name`, `bar_code`, `vendor`, `type`, `custom_description`) VALUES (?, ?, ?, ?, ?, ?)";
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, nomenclature.getArticle());
            st.setString(2, nomenclature.getItemName());
            st.setString(3, nomenclature.getBarCode());
            st.setString(4, nomenclature.getVendor());
            // Unlike the other columns, which bind as strings, the type binds as an SQL INTEGER
            // through setObject.
            st.setObject(5, nomenclature.getType(), Types.INTEGER);
            st.setString(6, nomenclature.getCustomDescription());
            st.execute();
            st.close();
        } catch (SQLException e) {
            // Failures are only logged; the caller gets no signal that the row was not written.
            logger.error("Ошибка класса SqlExec, метод writeNomenclature",e);
        }
    }
}
