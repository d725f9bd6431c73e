/*
 * JdbcTemplate access to printers and print_jobs for job collection. It lists devices that have
 * jobCollect set and maps printers rows to Device through a mapper that other DAOs reuse.
 * Collected jobs are batch-inserted with duplicates skipped. Jobs are read back by an inclusive
 * start-time range, optionally for one device, together with the printer name.
 */
package ru.gartabex.ep.job.collector.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.PrintJob;

@Repository
public class PrintJobDao {

    /**
     * Both date bounds are inclusive, and the trailing space lets callers append AND or ORDER BY.
     * The LEFT JOIN keeps jobs whose printer row no longer exists; their name is null.
     */
    private static final String REPORT = "SELECT pj.*, p.name FROM print_jobs pj LEFT JOIN printers p ON p.id = pj.device_id "
            + "WHERE pj.job_start_time >= ? AND pj.job_start_time <= ? ";

    private final JdbcTemplate jdbcTemplate;

    public PrintJobDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Устройства, у которых включен сбор истории печати
     */
    public List<Device> getAllDeviceWithFlagTrue() {
        // Ordered by id, so devices are visited in a stable order.
        return jdbcTemplate.query("SELECT * FROM printers WHERE jobCollect = TRUE ORDER BY id", PrintJobDao::mapDevice);
    }

    /**
     * Строка таблицы printers -> Device (общая для DAO, читающих устройства)
     */
    public static Device mapDevice(ResultSet rs, int rowNum) throws SQLException {
        // getLong and getInt turn NULL into 0. devicePort and counter are read with getObject so
        // that NULL stays null.
        Device device = new Device();
        device.setId(rs.getLong("id"));
        device.setName(rs.getString("name"));
        device.setAlias(rs.getString("alias"));
        device.setIp(rs.getString("ip"));
        device.setMacAddress(rs.getString("macAddress"));
        device.setSn(rs.getString("sn"));
        device.setVendor(rs.getString("vendor"));
        device.setModel(rs.getString("model"));
        device.setState(rs.getInt("state"));
        device.setProtocol(rs.getString("protocol"));
        device.setDevicePort((Integer) rs.getObject("devicePort"));
        device.setDateFormat(rs.getString("dateFormat"));
        device.setSnmp(rs.getString("snmp"));
        device.setCommunityName(rs.getString("communityName"));
        device.setCounter((Long) rs.getObject("counter"));
        device.setJobCollect(rs.getBoolean("jobCollect"));
        return device;
    }

    /**
     * Сохраняет задания; уже сохранённые (устройство, номер, время начала) пропускаются.
     */
    public void addListPrintJob(List<PrintJob> jobs) {
        // A null or empty list returns without touching the database.
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Everything is sent as a single batch of jobs.size() rows. ON CONFLICT is PostgreSQL
        // syntax: a job is skipped only when device_id, job_id and job_start_time all match a
        // stored row.
        jdbcTemplate.batchUpdate("INSERT INTO print_jobs (device_id, job_id, user_name, document_name, pages, copies, "
                        + "job_start_time, job_end_time, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) "
                        + "ON CONFLICT (device_id, job_id, job_start_time) DO NOTHING",
                jobs, jobs.size(), (ps, job) -> {
                    // setObject sends null wrapper values as SQL NULL, which setInt or setLong
                    // could not do.
                    ps.setObject(1, job.getDeviceId());
                    ps.setString(2, job.getJobId());
                    ps.setString(3, job.getUserName());
                    ps.setString(4, job.getDocumentName());
                    ps.setObject(5, job.getPages());
                    ps.setObject(6, job.getCopies());
                    ps.setObject(7, job.getJobStartTime());
                    ps.setObject(8, job.getJobEndTime());
                    ps.setString(9, job.getStatus());
                });
    }

    public List<PrintJob> getReportByDate(LocalDateTime dateStart, LocalDateTime dateEnd) {
        return jdbcTemplate.query(REPORT + "ORDER BY pj.job_start_time", this::mapJob, dateStart, dateEnd);
    }

    public List<PrintJob> getReportByDevIdAndDate(long idDev, LocalDateTime dateStart, LocalDateTime dateEnd) {
        // The arguments follow the placeholders: the two dates from REPORT first, then the device
        // id.
        return jdbcTemplate.query(REPORT + "AND pj.device_id = ? ORDER BY pj.job_start_time", this::mapJob,
                dateStart, dateEnd, idDev);
    }

    private PrintJob mapJob(ResultSet rs, int i) throws SQLException {
        PrintJob job = new PrintJob();
        job.setId(rs.getLong("id"));
        job.setDeviceId((Long) rs.getObject("device_id"));
        job.setDevName(rs.getString("name"));
        job.setJobId(rs.getString("job_id"));
        job.setUserName(rs.getString("user_name"));
        job.setDocumentName(rs.getString("document_name"));
        job.setPages((Integer) rs.getObject("pages"));
        job.setCopies((Integer) rs.getObject("copies"));
        // toLocal keeps a null timestamp as null, so jobs without an end time still map.
        job.setJobStartTime(toLocal(rs.getTimestamp("job_start_time")));
        job.setJobEndTime(toLocal(rs.getTimestamp("job_end_time")));
        job.setStatus(rs.getString("status"));
        return job;
    }

    private static LocalDateTime toLocal(Timestamp ts) {
        return ts == null ? null : ts.toLocalDateTime();
    }
}
