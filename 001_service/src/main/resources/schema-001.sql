-- Таблицы сборщика истории печати (001_service) и общие таблицы программы
CREATE TABLE IF NOT EXISTS properties (
    parameter VARCHAR(255) PRIMARY KEY,
    prop_value VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS printers (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255),
    alias VARCHAR(255),
    ip VARCHAR(64),
    macAddress VARCHAR(64),
    sn VARCHAR(128),
    vendor VARCHAR(128),
    model VARCHAR(255),
    state INT DEFAULT 0,
    protocol VARCHAR(16),
    devicePort INT,
    dateFormat VARCHAR(64),
    snmp VARCHAR(8) DEFAULT '2',
    communityName VARCHAR(64),
    counter BIGINT DEFAULT 0,
    jobCollect BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS print_jobs (
    id BIGSERIAL PRIMARY KEY,
    device_id BIGINT REFERENCES printers(id),
    job_id VARCHAR(64),
    user_name VARCHAR(255),
    document_name VARCHAR(1024),
    pages INT,
    copies INT,
    job_start_time TIMESTAMP,
    job_end_time TIMESTAMP,
    status VARCHAR(64),
    UNIQUE (device_id, job_id, job_start_time)
);

CREATE TABLE IF NOT EXISTS usr (
    id BIGSERIAL PRIMARY KEY,
    username VARCHAR(255) UNIQUE,
    password VARCHAR(255),
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    active BOOLEAN DEFAULT TRUE,
    print_permission BOOLEAN DEFAULT TRUE,
    color_print_permission BOOLEAN DEFAULT TRUE,
    duplex_permission BOOLEAN DEFAULT TRUE
);

INSERT INTO properties (parameter, prop_value) VALUES
    ('eyeprint.job.collector.interval', '300'),
    ('eyeprint.job.collector.delay', '60')
ON CONFLICT (parameter) DO NOTHING;
