/*
 * Handles a POST that checks a manually entered printer address before it is added. It first
 * probes TCP ports 9100, 631 and 515 one after another, and returns a failure if none answers.
 * Otherwise it records the open ports and the IP on a new Device. It then builds SNMP credentials
 * from the request and runs a one-time query against that same Device. Any exception in the SNMP
 * stage becomes an unsuccessful response carrying the exception text instead of an error.
 */
package ru.gartabex.ep.web.controller;

import java.io.IOException;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.allscan.AllScanWorker;
import ru.gartabex.ep.utils.DeterminType;
import ru.gartabex.ep.dto.CheckRq;
import ru.gartabex.ep.dto.CheckRs;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.snmp.mib.MIBParser;
import ru.gartabex.ep.snmp.srv.OneTimePrinterCheck;
import ru.reasy.snmp.mibs.MibException;

@RestController
@RequestMapping("/api/printer/manual/")
public class ManualPrinterAdd {

    private final AllScanWorker scanWorker;

    private final MIBParser mibParser;

    @PostMapping("check")
    public CheckRs check(@RequestBody CheckRq checkRq)
            throws MibException, IOException {
        DeterminType dt = new DeterminType();
        boolean p9100 = dt.scanPort(checkRq.getIp(), 9100, 500);
        boolean p631 = dt.scanPort(checkRq.getIp(), 631, 500);
        boolean p515 = dt.scanPort(checkRq.getIp(), 515, 500);
        Device device = new Device();

        // One open port out of the three is enough to go on, and SNMP is attempted only in that
        // case.
        if (!p515 && !p631 && !p9100) return CheckRs.builder().success(false).message("Устройство недоступно").build();

        device.setP515(p515);
        device.setP631(p631);
        device.setP9100(p9100);
        device.setIp(checkRq.getIp());


        try {
            // A request port of 0 falls back to 161, the standard SNMP port. The community string
            // and the v3 login, password and protocol fields are passed through unchanged.
            SnmpCredentialDto credential = SnmpCredentialDto.builder()
                    .port(checkRq.getPort() != 0 ? checkRq.getPort() : 161)
                    .community(checkRq.getCommunity())
                    .version(checkRq.getSnmpVersion())
                    .v3Username(checkRq.getLogin())
                    .v3Password(checkRq.getPassword())
                    .v3PasswordHash(checkRq.getAuthEncryptProtocol())
                    .v3EncryptPassword(checkRq.getExchangePassword())
                    .v3EncryptPasswordHash(checkRq.getExchangeEncryptionProtocol())
                    .build();

            OneTimePrinterCheck instance = OneTimePrinterCheck.instance(device, credential, mibParser);
            // The return value is not used. The response carries the device object that was handed
            // to instance().
            instance.getDeviceInfo();
            return CheckRs.builder().success(true).device(device).build();
        } catch (Exception e) {
            // Every exception type ends here, and its message is appended to the fixed text, so a
            // null message appears as "null".
            return CheckRs.builder().success(false)
                    .message("Ошибка сбора данных с устройства " + e.getMessage())
                    .build();
        }

    }

    /**
     * Both dependencies are supplied through this constructor.
     */
    public ManualPrinterAdd(AllScanWorker scanWorker, MIBParser mibParser) {
        this.scanWorker = scanWorker;
        this.mibParser = mibParser;
    }

}
