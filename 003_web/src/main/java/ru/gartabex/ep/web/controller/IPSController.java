/*
 * Offers create, read, update and delete of EpNetwork records under /api/v2/ips, each endpoint
 * passing its argument straight to IPSDao. Reads and delete take the id as a request parameter,
 * while add and update take the network as a JSON body. The three writes are marked @Auditable
 * with the CONFIG_NETWORK_CHANGE event type.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.EpNetwork;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.IPSDao;

@RestController
@RequestMapping(value = "/api/v2/ips")
public class IPSController {

    private final IPSDao ipsDao;

    public IPSController(IPSDao ipsDao) {
        this.ipsDao = ipsDao;
    }

    @GetMapping(value = "/get-by-id")
    public EpNetwork getIPSbyId(@RequestParam Integer id) {
        // Whatever IPSDao returns for the id is passed through, with no not-found handling here.
        return ipsDao.getIPSbyId(id);
    }

    @GetMapping(value = "/get-all")
    public List<EpNetwork> getAllIPS() {
        return ipsDao.getAllIPS();
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_NETWORK_CHANGE,
            action = AuditAction.CREATE,
            resourceType = "NETWORK"
    )
    @PostMapping("/add")
    public HttpStatus addIPS(@RequestBody EpNetwork network) {
        // Returning HttpStatus puts the enum into the response body; the actual status is Spring's
        // default 200 unless a DAO exception escapes.
        ipsDao.addIps(network);
        return HttpStatus.OK;
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_NETWORK_CHANGE,
            action = AuditAction.UPDATE,
            resourceType = "NETWORK"
    )
    @PostMapping("/update")
    public HttpStatus updateIPS(@RequestBody EpNetwork network) {
        ipsDao.updateIps(network);
        return HttpStatus.OK;
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_NETWORK_CHANGE,
            action = AuditAction.DELETE,
            resourceType = "NETWORK"
    )
    @DeleteMapping("/delete")
    public HttpStatus deleteIPS(@RequestParam Integer id) {
        // The id comes from a query parameter, not the path, even though this is a DELETE mapping.
        ipsDao.deleteIps(id);
        return HttpStatus.OK;
    }
}
