/*
 * Applies a manual stock change request in one transaction and audits the outcome. Only the
 * DECREASE type does anything. It lowers the stock item by the given count, adds a stock log entry
 * marked MANUAL, and records a successful audit event. Any other type returns without touching the
 * DAOs. On any exception a failed audit event carrying the error message is recorded, and a
 * generic checked Exception is thrown.
 */
package ru.gartabex.ep.web.service;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.audit.AuditService;
import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dao.StockLogDao;
import ru.gartabex.ep.web.dto.ChangeType;
import ru.gartabex.ep.web.dto.StockChangeRq;
import ru.gartabex.ep.web.dto.StockChangeType;

@Component
public class StockMovingSrv {
    private final StockDao stockDao;
    private final StockLogDao stockLogDao;
    private final AuditService auditService;
    public StockMovingSrv( StockDao stockDao, StockLogDao stockLogDao, AuditService auditService ) {
        this.stockDao = stockDao;
        this.stockLogDao = stockLogDao;
        this.auditService = auditService;
    }
    /**
     * javax.transaction.Transactional rolls back only on unchecked exceptions by default.
     * rollbackOn = Exception.class makes the checked Exception thrown below roll back the stock
     * and log writes too.
     */
    @Transactional(rollbackOn = Exception.class)
    public void changeStock( StockChangeRq request ) throws Exception{
        try {
            if ( request.getType() == StockChangeType.DECREASE ) {
                stockDao.decreaseStockItem( request.getStockItemId(), request.getCount() );
                // Both id and itemId of the log entry are filled from the stock item id. The
                // count, device, comment and moving time are copied from the request.
                stockLogDao.addNewLogItem(StockDto.builder()
                        .id(request.getStockItemId())
                        .itemId( request.getStockItemId() )
                        .itemCount( request.getCount() )
                        .writeOffDevice( request.getDeviceId() )
                        .requestDescription( request.getComment() )
                        .modifyDate( request.getMovingDateTime() )
                        .build(), ChangeType.MANUAL);
                auditService.log(AuditEventType.STOCK_MANUAL_CHANGE, AuditAction.DECREASE, "STOCK",
                        String.valueOf(request.getStockItemId()), toAuditDetails(request));
            }
        } catch ( Exception e ) {
            // The original message reaches only the audit record. The rethrown Exception has a
            // fixed text and no cause attached.
            auditService.log(AuditEventType.STOCK_MANUAL_CHANGE, AuditAction.DECREASE, "STOCK",
                    String.valueOf(request.getStockItemId()), toAuditDetails(request), false, e.getMessage());
            throw new Exception( "Ошибка записи сообщения в БД" );
        }
    }

    /**
     * Gathers the request fields for the audit event. type is stored by enum name, or as null when
     * absent, which HashMap accepts.
     */
    private Map<String, Object> toAuditDetails(StockChangeRq request) {
        Map<String, Object> details = new HashMap<>();
        details.put("stockItemId", request.getStockItemId());
        details.put("count", request.getCount());
        details.put("deviceId", request.getDeviceId());
        details.put("comment", request.getComment());
        details.put("type", request.getType() != null ? request.getType().name() : null);
        return details;
    }
}
