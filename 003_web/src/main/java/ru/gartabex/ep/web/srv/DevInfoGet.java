/*
 * Polls one device over SNMP v2 and renders what printer MIB columns report as HTML tables. The
 * constructor loads the stored ip, mac and sn for the device id through JdbcSqlInit, points one
 * SnmpTarget at that ip and loads MIBs, so it must succeed before any other method is used.
 * checkDev compares the serial and MAC read from the device with the stored ones. getAllSupplies,
 * getAllStates and getAllAlerts each walk one table column with get-next, read sibling columns for
 * the same row index, and build table rows. All methods share and move the target's current object
 * ID, which is why each loop resets it through nextRow before stepping on.
 */
package ru.gartabex.ep.web.srv;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

import ru.reasy.snmp.beans.SnmpTarget;
import ru.reasy.snmp.mibs.MibException;
import ru.reasy.snmp.mibs.MibOperations;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

public class DevInfoGet {

    /**
     * The single SNMP session used by all methods. Its object ID is shared mutable state that each
     * get and get-next call reads and moves.
     */
    private SnmpTarget target;
    /**
     * Row loaded from the database for this device; the keys ip, mac and sn are read from it.
     */
    private Map<String, String> devParam;
    private Map<String, String> alertGroup;
    /**
     * Maps prtCoverStatus codes to display text. A code not in this map prints as "null" in
     * getAllStates.
     */
    private Map<String, String> doorState;
    private JdbcSqlInit jdbcSqlInit;

    /**
     * idDev must be a decimal integer string. Any failure here, such as a parse or database error,
     * is only printed, and the fields after the failing step stay unset.
     */
    public DevInfoGet( String idDev, JdbcSqlInit jdbcSqlInit ){
        try {

        this.jdbcSqlInit = jdbcSqlInit;
        devParam = jdbcSqlInit.getParamForDevInfo( Integer.parseInt( idDev ) );

        target = new SnmpTarget();
        target.setTargetHost( devParam.get( "ip" ) );
        target.setSnmpVersion( 2 );
        target.setCommunity("public");
        target.setTimeout(1);
        BDConfig bdC = new BDConfig();
        target.loadMibs( bdC.getMibPath() );


        alertGroup = new HashMap<>();
        doorState = new HashMap<>();

        alertGroup.put( "12", "idDev" );

        doorState.put( "6", "Замок закрыт" );
        doorState.put( "4", "Крышка закрыта" );

        } catch ( Exception ex ){

            System.out.println( ex.getMessage() );
        }
    }

    public boolean checkDev(){
        String sn = "";
        target.setObjectID( "prtGeneralSerialNumber" );
        // Get-next on the column reads its first instance. If there is no answer, the same
        // get-next is tried once more. Values under 3 characters are treated as no serial.
        SnmpVar res = target.snmpGetNextVariable();
        if( res != null ){
            sn = res.getVarObject().toString();
            if ( sn.length() < 3 ) sn = "";
        } else {
            res = target.snmpGetNextVariable();
            if( res != null ){
                sn = res.getVarObject().toString();
                if ( sn.length() < 3 ) sn = "";
            }
        }

        String mac = "";
        // Get-next moves the target onto the first row of the column, and snmpGet then reads the
        // value at the object ID it left. Values under 12 characters count as absent, and spaces
        // are stripped, e.g. "00 1B 44 11 3A B7" becomes "001B44113AB7".
        target.setObjectID( "ifPhysAddress" );
        res = target.snmpGetNextVariable();
        if( res != null ){
            mac = target.snmpGet();
            if ( mac.length() < 12 ) mac = "";
                else mac = mac.replace(" ", "");
        } else {

            res = target.snmpGetNextVariable();
            if( res != null ){
                mac = target.snmpGet();
                mac = mac.replace(" ", "");
                if ( mac.length() < 12 ) mac = "";
            }
        }

        System.out.println( mac + "==" +  devParam.get( "mac" ) );
        System.out.println( sn + "==" +  devParam.get( "sn" ) );

        // Exact string equality is required on both values, so any difference in case or
        // formatting fails the check.
        return mac.equals( devParam.get( "mac" ) ) && sn.equals( devParam.get( "sn" ) );
    }

    /**
     * On failure the exception message is returned as ordinary text, so callers can't tell an
     * error from a description by type.
     */
    public String mainInfo() throws MibException, IOException {
        try {
            String mainMib = "sysDescr";
            target.setObjectID( mainMib );
            return target.snmpGetNext();
        } catch ( Exception ex ){
            return ex.getMessage();
        }
    }

    public String getAllSupplies() throws MibException, IOException, ClassNotFoundException, SQLException {
        // Supplies whose percentage is below this parameter get the row class minLev.
        int minLevel = jdbcSqlInit.getParam( "alertSupp" );
        // Code-to-text map for the supply type column; a code missing from it prints as "null".
        final Map<String, String> suppliesTypeRef = jdbcSqlInit.getCodeDescr( "PrtMarkerSuppliesType" );
        final String mainMib = "prtMarkerSuppliesMarkerIndex";
        this.target.setObjectID( mainMib );
        final MibOperations mibOps = this.target.getMibOperations();
        final SnmpOID rootoid = mibOps.getSnmpOID( mainMib );
        Date dt = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        // A single poll timestamp is shared by all rows; &nbsp; keeps the date and time together
        // in one HTML cell.
        String dateGet = sdfDate.format(dt) + "&nbsp;" + sdfTime.format(dt);
        String rowForRet;
        String indexOid = "";
        // Places the target on the first row of the column. False means the device gave nothing,
        // and the loop body never runs.
        boolean stOid = this.target.snmpGetNextVariable() != null;
        String forRet = "<div><table class='currentSupp'><thead><b>Расходные и ресурсные материалы</b></thead>";

        // The loop ends when get-next leaves the prtMarkerSuppliesMarkerIndex subtree or the
        // device stops answering.
        while ( SnmpTarget.isInSubTree( rootoid, this.target.getSnmpOIDList()[0] ) & stOid ) {
            rowForRet = "";
            String thisOid = this.target.getObjectID();
            // The row index is whatever follows the column name in the object ID string, e.g.
            // "prtMarkerSuppliesMarkerIndex.1.2" gives ".1.2". That index is then appended to
            // other column names to read the same row.
            indexOid = thisOid.split( mainMib )[1];

            this.target.setObjectID( "prtMarkerSuppliesDescription" + indexOid );
            SnmpVar desc = this.target.snmpGetVariable();
            if (desc == null) {
                // A missing value in any column skips the whole row. nextRow restores the row's
                // object ID, which the column reads moved away from, before stepping on.
                stOid = nextRow( thisOid );
                continue;
            }
            // Serial number taken from the end of the description text (see getSN).
            String sn = getSN( "" + desc.toValue() );

            this.target.setObjectID( "prtMarkerSuppliesType" + indexOid );

            SnmpVar typeSupp = this.target.snmpGetVariable();

            if (typeSupp == null) {
                stOid = nextRow( thisOid );
                continue;
            }
            this.target.setObjectID( "prtMarkerSuppliesColorantIndex" + indexOid );
            SnmpVar colorIndexSupp = this.target.snmpGetVariable();

            if (colorIndexSupp == null) {
                stOid = nextRow( thisOid );
                continue;
            }
            String colorName = "";
            // Colorant index 0 means no colorant, so the colour cell stays empty. Otherwise the
            // value is tried at .1.<index> and then at .<index>.<index>; index 3, for example,
            // tries prtMarkerColorantValue.1.3 and then prtMarkerColorantValue.3.3. If both are
            // missing, the row is skipped.
            if ((int) colorIndexSupp.toValue() != 0) {
                this.target.setObjectID( "prtMarkerColorantValue.1." + colorIndexSupp.toValue() );
                SnmpVar colorSupp = this.target.snmpGetVariable();
                if (colorSupp == null) {
                    this.target.setObjectID( "prtMarkerColorantValue." + colorIndexSupp.toValue() + "." + colorIndexSupp.toValue() );
                    colorSupp = this.target.snmpGetVariable();
                    if (colorSupp == null) {
                        stOid = nextRow( thisOid );
                        continue;
                    }
                }
                colorName = "" + colorSupp;
            }

            rowForRet = rowForRet + "<td class='type'>" + suppliesTypeRef.get( typeSupp.toValue().toString() ) + "</td>";
            rowForRet = rowForRet + "<td class='color'>" + StringEscapeUtils.escapeHtml4( colorName ) + "</td>";

            double suppLev = getSuppliesLevel(indexOid);

            // -1000 is getSuppliesLevel's marker for a level that can't be read, and such supplies
            // are left out of the table.
            if ( suppLev == -1000 ) {
                stOid = nextRow( thisOid );
                continue;
            }
            rowForRet = rowForRet + "<td class='val'>" + suppLev + "%</td>";
            rowForRet = rowForRet + "<td class='desc' style='display: none;'>" + StringEscapeUtils.escapeHtml4( (String) desc.getVarObject() ) + "</td>";
            rowForRet = rowForRet + "<td class='sn'>" + sn + "</td>";

            // The target is advanced before the row is finished, since the rest of the step only
            // builds strings.
            stOid = nextRow( thisOid );
            // Rows below the alertSupp threshold get class minLev so the page can mark low
            // supplies.
            if( suppLev < minLevel ){
                rowForRet = "<tr class='minLev'><td class='date_time' style='display: none;'>" + dateGet + "</td>" + rowForRet + "</tr>";
            } else {
                rowForRet = "<tr><td class='date_time' style='display: none;'>" + dateGet + "</td>" + rowForRet + "</tr>";
            }
            forRet = forRet + rowForRet;
        }
        forRet = forRet + "</table></div>";
        return forRet;
    }

    /**
     * Takes the run of 6 to 24 letters or digits that ends the upper-cased description and accepts
     * it only if it contains a digit. For example, "Black Toner CE410A" gives "CE410A", while
     * "Toner BLACKINK" (no digit) and "Toner 12345" (only 5 characters) both give "".
     */
    private String getSN( String desc ){
        desc = desc.toUpperCase();
        Pattern p = Pattern.compile("([A-Z0-9]{6,24})$");
        Matcher m = p.matcher( desc );
        if ( m.find() ){
            Pattern p1 = Pattern.compile("[0-9]+");
            Matcher m1 = p1.matcher( m.group( 1 ) );
            if ( m1.find() ) {
                return m.group( 1 );
            }
        }
        return "";
    }

    // Level as a rounded percentage of max capacity; -1000 when it can't be read
    private double getSuppliesLevel( String ind) throws MibException, IOException {
        double lev = -1;
        double levMax = -1;
        try {
            this.target.setObjectID( "prtMarkerSuppliesLevel" + ind );
            SnmpVar levelVal = this.target.snmpGetVariable();
            // Only values of type INTEGER are accepted; a missing value, another type, or any
            // exception gives -1000.
            if ( levelVal == null | !levelVal.getTypeString().equals("INTEGER") ) return -1000;
            lev = Integer.parseInt(levelVal.toString());

            this.target.setObjectID( "prtMarkerSuppliesMaxCapacity" + ind );
            SnmpVar levelMax = this.target.snmpGetVariable();
            if ( levelMax == null || !levelMax.getTypeString().equals("INTEGER") ) return -1000;
            levMax = Integer.parseInt( levelMax.toString() );
            // отрицательные значения - особые (нет данных, неизвестно), емкость 0 - не задана
            if ( lev < 0 || levMax <= 0 ) return -1000;
        } catch ( Exception e ){
            return -1000;
        }

        // The ratio is rounded to a whole percent, e.g. level 350 of max 700 gives 50. A level
        // above max gives more than 100.
        return (int)Math.round( lev / levMax * 100 );
    }

    /**
     * Builds one row per cover, pairing prtCoverDescription with prtCoverStatus for the same
     * index, all stamped with one poll time.
     */
    public String getAllStates() throws UnsupportedEncodingException {
        final String mainMib = "prtCoverDescription";
        this.target.setObjectID( mainMib );
        final MibOperations mibOps = this.target.getMibOperations();
        final SnmpOID rootoid = mibOps.getSnmpOID( mainMib );
        boolean stOid = this.target.snmpGetNextVariable() != null;

        Date dt = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        String dateGet = sdfDate.format(dt) + "&nbsp;" + sdfTime.format(dt);

        String forRet = "";
        while ( SnmpTarget.isInSubTree( rootoid, this.target.getSnmpOIDList()[0] ) & stOid ) {
            String thisOid = this.target.getObjectID();
            String indexOid = thisOid.split(mainMib)[1];
            // The object ID is set back to the current row before the plain get, so the get reads
            // this row's description.
            this.target.setObjectID(thisOid);
            SnmpVar unit = this.target.snmpGetVariable();

            if (unit == null) {
                stOid = nextRow( thisOid );
                continue;
            }

            // Description bytes are decoded as UTF-8 and HTML-escaped before being put into the
            // cell.
            forRet = forRet + "<tr><td class='date_time' style='display: none;'>" + dateGet + "</td><td>" + StringEscapeUtils.escapeHtml4( new String(unit.toBytes(), "UTF-8") ) + "</td>";
            this.target.setObjectID("prtCoverStatus" + indexOid);
            SnmpVar state = this.target.snmpGetVariable();
            // A missing status and a code absent from doorState both print as "null".
            forRet = forRet + "<td>" + ( state == null ? null : doorState.get( state.toValue().toString() ) ) + "</td></tr>";

            stOid = nextRow( thisOid );
        }
        forRet = "<div><table class='currentKeyLock'><thead><b>Состояния датчиков</b></thead>" + forRet + "</table></div>";
        return forRet;
    }

    /**
     * Builds one row per entry in the alert table. Description, code, group, training level and
     * time must all be present, or the row is skipped.
     */
    public String getAllAlerts() throws SQLException, ClassNotFoundException, UnsupportedEncodingException {

        final String mainMib = "prtAlertDescription";
        // Three code-to-text maps for the code, group and training level columns; a code missing
        // from its map prints as "null".
        final Map<String, String> alertCodeRef = jdbcSqlInit.getCodeDescr( "PrtAlertCode" );
        final Map<String, String> alertGroupRef = jdbcSqlInit.getCodeDescr( "prtAlertGroup" );
        final Map<String, String> alertLevelRef = jdbcSqlInit.getCodeDescr( "prtAlertTrainingLevel" );

        this.target.setObjectID(mainMib);
        final MibOperations mibOps = this.target.getMibOperations();
        final SnmpOID rootoid = mibOps.getSnmpOID( mainMib );
        boolean stOid = this.target.snmpGetNextVariable() != null;

        String line = "";
        String forRet = "";
        while (SnmpTarget.isInSubTree( rootoid, this.target.getSnmpOIDList()[0] ) & stOid) {

            String thisOid = this.target.getObjectID();
            String indexOid = thisOid.split(mainMib)[1];
            this.target.setObjectID(thisOid);
            SnmpVar descr = this.target.snmpGetVariable();
            if (descr == null) { stOid = nextRow(thisOid); continue; }
            line = "<td>" + StringEscapeUtils.escapeHtml4(new String(descr.toBytes(), "UTF-8"))+"</td>";

            this.target.setObjectID("prtAlertCode" + indexOid);
            SnmpVar code = this.target.snmpGetVariable();
            if (code == null) { stOid = nextRow(thisOid); continue; }
            line = line + "<td>" + alertCodeRef.get( code.toValue().toString() ) + "</td>";

            this.target.setObjectID("prtAlertGroup" + indexOid);
            SnmpVar group = this.target.snmpGetVariable();
            if (group == null) { stOid = nextRow(thisOid); continue; }
            line = line + "<td>" + alertGroupRef.get( group.toValue().toString() ) + "</td>";

            this.target.setObjectID("prtAlertTrainingLevel" + indexOid);
            SnmpVar alertLevel = this.target.snmpGetVariable();
            if (alertLevel == null) { stOid = nextRow(thisOid); continue; }
            line = line + "<td style='display: none;'>" + alertLevelRef.get( alertLevel.toValue().toString() ) + "</td>";

            this.target.setObjectID("prtAlertTime" + indexOid);
            SnmpVar time = this.target.snmpGetVariable();
            if (time == null) { stOid = nextRow(thisOid); continue; }

            // Reading sysUpTime moves the target's object ID away from the alert table; nextRow
            // later puts it back on the current row.
            this.target.setObjectID("sysUpTime");
            SnmpVar upTime = this.target.snmpGetNextVariable();
            if (upTime == null) { stOid = nextRow(thisOid); continue; }

            // Alert time and uptime are in hundredths of a second since device start
            long timeStamp = new Date().getTime() / 1000;
            long upTimeVal = Long.parseLong( upTime.toValue().toString() );
            // Device start is now minus uptime, and the alert moment is start plus prtAlertTime,
            // all in whole seconds. E.g. now 1,000,000 s with uptime 360000 (3600 s) gives start
            // 996,400, and an alert time of 120000 (1200 s) gives 997,600. Integer division drops
            // any fraction of a second.
            long timeStart = timeStamp - upTimeVal/100;
            long timeAlert = timeStart + (long)(time.toValue())/100;

            // Formatted in the JVM's default time zone.
            Date date = new Date(timeAlert * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = sdf.format(date);

            forRet = forRet + "<tr><td class='date_time'>" + formattedDate + "</td>" + line + "</tr>";

            stOid = nextRow( thisOid );
        }
        forRet = "<div><table class='currentAlert'><thead><b>Сервисные сообщения</b></thead>" + forRet + "</table></div>";

        return forRet;
    }

    // Переход к строке таблицы после thisOid; false, если устройство не ответило
    private boolean nextRow( String thisOid ){
        // Resetting to thisOid matters because the column reads, and in getAllAlerts the sysUpTime
        // read, moved the object ID. Get-next from this row lands on the next row of the walked
        // column.
        this.target.setObjectID( thisOid );
        return this.target.snmpGetNextVariable() != null;
    }
}
