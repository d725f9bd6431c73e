/*
 * Exposes REST endpoints under /api/v2/printers that delegate directly to the printer service. Two
 * GET endpoints return device lists, one plain and one including supplies levels. A POST endpoint
 * sets an alias on a device by its id.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.web.dto.SetAliasesRq;
import ru.gartabex.ep.web.dto.SetAliasesRs;
import ru.gartabex.ep.web.service.PrinterServiceImpl;

@RestController
@RequestMapping("/api/v2/printers")
public class PrinterController {
    private final PrinterServiceImpl printerService;

    /**
     * The concrete service implementation class is injected, not an interface.
     */
    @Autowired
    public PrinterController(PrinterServiceImpl printerService) {
        this.printerService = printerService;
    }

    @GetMapping("/get")
    public List<Device> getAllPrinters() {
        return printerService.getAllPrinters();
    }

    @GetMapping("/get-with-sup")
    public List<Device> getAllPrintersWithSuppliesLevel() {
        return printerService.getPrintersWithSuppliesLevel();
    }

    @PostMapping("/set-aliases")
    public SetAliasesRs setAliases(@RequestBody SetAliasesRq setAliasesRq) {
        // Any exception from the service is caught here. The client then sees only success=false,
        // with no message or cause.
        try {
            printerService.setAliases(setAliasesRq.getDeviceId(), setAliasesRq.getAlias());
            return SetAliasesRs.builder()
                    .success(true)
                    .build();
        } catch (Exception e) {
            return SetAliasesRs.builder()
                    .success(false)
                    .build();
        }
    }
}
