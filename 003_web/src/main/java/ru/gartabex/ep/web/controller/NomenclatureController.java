/*
 * Exposes create, read, list, update and delete endpoints for nomenclature records. Each one
 * delegates directly to NomenclatureDao, with no checks or conversion in between. The three write
 * endpoints carry @Auditable with event type NOMENCLATURE_CHANGE, resource type "NOMENCLATURE" and
 * action CREATE, UPDATE or DELETE. The read endpoints are not annotated. The write handlers return
 * void, so a successful call yields a response with no body.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.NomenclatureDto;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.NomenclatureDao;

@RestController
@RequestMapping("/api/v2/nomenclature")
public class NomenclatureController {

    /**
     * Set through the constructor at the end of the class.
     */
    private final NomenclatureDao nomenclatureDao;

    @Auditable(
            eventType = AuditEventType.NOMENCLATURE_CHANGE,
            action = AuditAction.CREATE,
            resourceType = "NOMENCLATURE"
    )
    @PostMapping("/add")
    public void addNomenclature(@RequestBody NomenclatureDto nomenclature) {
        nomenclatureDao.addNomenclature(nomenclature);
    }

    @GetMapping("/get")
    public NomenclatureDto getNomenclature(@RequestParam Long id) {
        return nomenclatureDao.getNomenclature(id);
    }

    @GetMapping("/list")
    public List<NomenclatureDto> getNomenclatures() {
        return nomenclatureDao.getNomenclatures();
    }

    @Auditable(
            eventType = AuditEventType.NOMENCLATURE_CHANGE,
            action = AuditAction.UPDATE,
            resourceType = "NOMENCLATURE"
    )
    @PatchMapping("/update")
    public void updateNomenclature(@RequestBody NomenclatureDto nomenclature) {
        // PATCH receives the whole DTO; which fields end up changed depends on NomenclatureDao.
        nomenclatureDao.updateNomenclature(nomenclature);
    }

    @Auditable(
            eventType = AuditEventType.NOMENCLATURE_CHANGE,
            action = AuditAction.DELETE,
            resourceType = "NOMENCLATURE"
    )
    @DeleteMapping("/delete")
    public void deleteNomenclature(@RequestParam Long id) {
        // The DAO's outcome is not reported, so success here does not show that a record existed.
        nomenclatureDao.deleteNomenclature(id);
    }


    public NomenclatureController(NomenclatureDao nomenclatureDao) {
        this.nomenclatureDao = nomenclatureDao;
    }
}
