-- Таблицы старого SqlExec (old.classes), MySQL/MariaDB
CREATE TABLE IF NOT EXISTS printers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ip INT UNSIGNED,
    macAddress VARCHAR(64),
    sn VARCHAR(128),
    counter BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS suppliesLog (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    devId BIGINT,
    type VARCHAR(16),
    color VARCHAR(128),
    val VARCHAR(32),
    description VARCHAR(1024),
    snSupp VARCHAR(128) DEFAULT '',
    timeInsert TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS counterLog (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    idDev BIGINT,
    counterValue BIGINT,
    timeSetValue DATETIME
);
CREATE TABLE IF NOT EXISTS properties (
    parameter VARCHAR(255) PRIMARY KEY,
    prop_value VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS iana (
    id INT PRIMARY KEY,
    vendor VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS nomenclature (
    id INT AUTO_INCREMENT PRIMARY KEY,
    article VARCHAR(512),
    item_name VARCHAR(512),
    bar_code VARCHAR(255),
    vendor VARCHAR(128),
    type INT,
    custom_description VARCHAR(1024)
);
