/*
 * Spring component that reads, saves and deletes the SNMP credentials of a printer by passing each
 * call to SnmpCredentialDao. Reading and deleting take the printer's long id, while saving takes a
 * whole SnmpCredentialDto.
 */
package ru.gartabex.ep.web.service;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.SnmpCredentialDao;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;

@Component
public class SnmpCredentialService {
    private final SnmpCredentialDao snmpCredentialDao;

    public SnmpCredentialDto getSnmpCredential(long printerId) {
        return snmpCredentialDao.getSnmpCredential(printerId);
    }

    public void saveSnmpCredential(SnmpCredentialDto snmpCredentialDto) {
        snmpCredentialDao.save(snmpCredentialDto);
    }

    public void deleteSnmpCredential(long printerId) {
        snmpCredentialDao.delete(printerId);
    }

    public SnmpCredentialService(SnmpCredentialDao snmpCredentialDao) {
        this.snmpCredentialDao = snmpCredentialDao;
    }
}
