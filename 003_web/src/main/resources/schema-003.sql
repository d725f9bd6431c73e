-- Таблицы веб-части (003_web)

-- сообщения устройств (prtAlert); severityLevel - prtAlertSeverityLevel текстом
CREATE TABLE IF NOT EXISTS alerts (
    id BIGSERIAL PRIMARY KEY,
    devId BIGINT REFERENCES printers(id) ON DELETE CASCADE,
    alertIndex INT,
    severityLevel VARCHAR(8),
    trainingLevel VARCHAR(8),
    alertGroup VARCHAR(8),
    alertCode VARCHAR(16),
    description VARCHAR(1024),
    alertTime VARCHAR(64),
    timeInsert TIMESTAMP DEFAULT now(),
    active BOOLEAN DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS device_group (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS device_group_relation (
    device_id BIGINT REFERENCES printers(id) ON DELETE CASCADE,
    group_id BIGINT REFERENCES device_group(id) ON DELETE CASCADE,
    PRIMARY KEY (device_id, group_id)
);

CREATE TABLE IF NOT EXISTS user_group (
    id SERIAL PRIMARY KEY,
    group_name VARCHAR(255) NOT NULL,
    description VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS users_group_relation (
    user_id BIGINT REFERENCES usr(id) ON DELETE CASCADE,
    group_id INT REFERENCES user_group(id) ON DELETE CASCADE,
    PRIMARY KEY (user_id, group_id)
);

CREATE TABLE IF NOT EXISTS user_device_group (
    user_id BIGINT REFERENCES usr(id) ON DELETE CASCADE,
    device_group_id BIGINT REFERENCES device_group(id) ON DELETE CASCADE,
    PRIMARY KEY (user_id, device_group_id)
);

-- справочник моделей устройств
CREATE TABLE IF NOT EXISTS vendors (
    id SERIAL PRIMARY KEY,
    name VARCHAR(128) UNIQUE NOT NULL
);

CREATE TABLE IF NOT EXISTS models (
    id SERIAL PRIMARY KEY,
    vendor_id INT REFERENCES vendors(id),
    name VARCHAR(255) NOT NULL,
    technology VARCHAR(64),
    format VARCHAR(16),
    color VARCHAR(32)
);

-- цена страницы; printer_id = 0 - для всех устройств модели
CREATE TABLE IF NOT EXISTS job_price (
    id SERIAL PRIMARY KEY,
    printer_id BIGINT DEFAULT 0,
    model_id INT REFERENCES models(id),
    bw_price NUMERIC(12, 4) DEFAULT 0,
    color_price NUMERIC(12, 4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS saved_queue (
    id SERIAL PRIMARY KEY,
    name VARCHAR(255) UNIQUE NOT NULL,
    description VARCHAR(1024),
    printer_id BIGINT REFERENCES printers(id) ON DELETE SET NULL
);

-- диапазоны адресов для поиска устройств
CREATE TABLE IF NOT EXISTS ips (
    id SERIAL PRIMARY KEY,
    ip_from VARCHAR(64),
    ip_to VARCHAR(64),
    description VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS snmp_credential (
    printer_id BIGINT PRIMARY KEY REFERENCES printers(id) ON DELETE CASCADE,
    port INT DEFAULT 161,
    community VARCHAR(128),
    version INT DEFAULT 2,
    v3_username VARCHAR(128),
    v3_password VARCHAR(128),
    v3_password_hash VARCHAR(16),
    v3_encrypt_password VARCHAR(128),
    v3_encrypt_password_hash VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS audit_log (
    id BIGSERIAL PRIMARY KEY,
    event_time TIMESTAMP DEFAULT now(),
    event_type VARCHAR(64),
    action VARCHAR(32),
    resource_type VARCHAR(64),
    resource_id VARCHAR(255),
    user_id BIGINT,
    user_login VARCHAR(255),
    source_ip VARCHAR(64),
    user_agent VARCHAR(1024),
    details TEXT,
    success BOOLEAN DEFAULT TRUE,
    error_message TEXT
);

INSERT INTO properties (parameter, prop_value) VALUES
    ('eyeprint.ps.converted.path', 'storage/ps/'),
    ('eyeprint.web.report.store', 'storage/reports/'),
    ('alertSupp', '10')
ON CONFLICT (parameter) DO NOTHING;
