/*
 * Request to change the quantity of one stock item for a device. The type gives the direction, and
 * an optional comment can be attached; every field has a plain getter and setter.
 */
package ru.gartabex.ep.web.dto;

import java.time.LocalDateTime;

public class StockChangeRq {

    private int stockItemId;

    private long count;

    private long deviceId;

    private String comment;

    /**
     * Starts as the time the object was built. If the setter is never called, for example when the
     * JSON has no such field, that time is kept.
     */
    private LocalDateTime movingDateTime = LocalDateTime.now();

    private StockChangeType type;

    public int getStockItemId() {
        return stockItemId;
    }

    public long getCount() {
        return count;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getComment() {
        return comment;
    }

    public LocalDateTime getMovingDateTime() {
        return movingDateTime;
    }

    public StockChangeType getType() {
        return type;
    }

    public void setStockItemId(int stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMovingDateTime(LocalDateTime movingDateTime) {
        this.movingDateTime = movingDateTime;
    }

    public void setType(StockChangeType type) {
        this.type = type;
    }
}
