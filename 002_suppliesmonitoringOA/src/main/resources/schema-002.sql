-- Таблицы мониторинга расходных материалов (002_suppliesmonitoringOA); их читает и веб-часть (003_web)
CREATE TABLE IF NOT EXISTS suppliesLog (
    id BIGSERIAL PRIMARY KEY,
    devId BIGINT,
    type VARCHAR(16),
    color VARCHAR(128),
    val VARCHAR(32),
    description VARCHAR(1024),
    snSupp VARCHAR(128) DEFAULT '',
    timeInsert TIMESTAMP DEFAULT now(),
    nomenclature_id BIGINT
);
CREATE INDEX IF NOT EXISTS supplieslog_dev_idx ON suppliesLog (devId, type, color);

CREATE TABLE IF NOT EXISTS nomenclature (
    id SERIAL PRIMARY KEY,
    article VARCHAR(512),
    item_name VARCHAR(512),
    bar_code VARCHAR(255),
    vendor VARCHAR(128),
    type INT,
    custom_description VARCHAR(1024),
    device_id BIGINT
);

CREATE TABLE IF NOT EXISTS storage (
    id SERIAL PRIMARY KEY,
    storage_name VARCHAR(255),
    address VARCHAR(512),
    responsible_person BIGINT
);

CREATE TABLE IF NOT EXISTS stock (
    id SERIAL PRIMARY KEY,
    item_id INT,
    item_count BIGINT DEFAULT 0,
    storage_id INT,
    modify_date TIMESTAMP DEFAULT now()
);

CREATE TABLE IF NOT EXISTS stock_log (
    id SERIAL PRIMARY KEY,
    item_id INT,
    request_date TIMESTAMP DEFAULT now(),
    request_description VARCHAR(1024),
    write_off_device BIGINT,
    change_type VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS supplies_changes_log (
    id SERIAL PRIMARY KEY,
    dev_id BIGINT,
    type VARCHAR(16),
    color VARCHAR(128),
    description VARCHAR(1024),
    sn VARCHAR(128),
    change_time TIMESTAMP DEFAULT now()
);

CREATE TABLE IF NOT EXISTS counterLog (
    id BIGSERIAL PRIMARY KEY,
    idDev BIGINT,
    counterValue BIGINT,
    timeSetValue TIMESTAMP DEFAULT now()
);

-- типы расходников (prtMarkerSuppliesType)
CREATE TABLE IF NOT EXISTS supplies_type (
    id INT PRIMARY KEY,
    nameRus VARCHAR(255)
);

-- расшифровка кодов Printer-MIB по группам
CREATE TABLE IF NOT EXISTS codDesc (
    id SERIAL PRIMARY KEY,
    "group" VARCHAR(64),
    idInGroup VARCHAR(16),
    description VARCHAR(255),
    UNIQUE ("group", idInGroup)
);

INSERT INTO supplies_type (id, nameRus) VALUES
    (1, 'Другое'), (2, 'Неизвестно'), (3, 'Тонер'), (4, 'Отработанный тонер'), (5, 'Чернила'),
    (6, 'Чернильный картридж'), (7, 'Красящая лента'), (8, 'Отработанные чернила'), (9, 'Фотобарабан'),
    (10, 'Девелопер'), (11, 'Масло фьюзера'), (12, 'Твёрдые чернила'), (13, 'Восковая лента'),
    (14, 'Отработанный воск'), (15, 'Фьюзер'), (16, 'Коротрон'), (17, 'Фитиль фьюзера'),
    (18, 'Блок очистки'), (19, 'Очищающая подушка фьюзера'), (20, 'Блок переноса'),
    (21, 'Тонер-картридж'), (22, 'Масленка фьюзера'), (23, 'Вода'), (24, 'Отработанная вода'),
    (25, 'Клеевая добавка'), (26, 'Бумажные отходы'), (27, 'Материал переплёта'), (28, 'Бандероль'),
    (29, 'Проволока для сшивания'), (30, 'Термоплёнка'), (31, 'Обёрточная бумага'), (32, 'Скрепки'),
    (33, 'Вкладыши'), (34, 'Обложки')
ON CONFLICT (id) DO NOTHING;

INSERT INTO codDesc ("group", idInGroup, description)
SELECT 'PrtMarkerSuppliesType', CAST(id AS VARCHAR), nameRus FROM supplies_type
ON CONFLICT ("group", idInGroup) DO NOTHING;

INSERT INTO codDesc ("group", idInGroup, description) VALUES
    ('prtAlertGroup', '1', 'Другое'), ('prtAlertGroup', '3', 'Память'), ('prtAlertGroup', '4', 'Устройство'),
    ('prtAlertGroup', '5', 'Принтер'), ('prtAlertGroup', '6', 'Крышка'), ('prtAlertGroup', '7', 'Локализация'),
    ('prtAlertGroup', '8', 'Лоток подачи'), ('prtAlertGroup', '9', 'Выходной лоток'),
    ('prtAlertGroup', '10', 'Печатающий механизм'), ('prtAlertGroup', '11', 'Расходные материалы'),
    ('prtAlertGroup', '12', 'Красители'), ('prtAlertGroup', '13', 'Тракт бумаги'), ('prtAlertGroup', '14', 'Канал'),
    ('prtAlertGroup', '15', 'Интерпретатор'), ('prtAlertGroup', '16', 'Дисплей'),
    ('prtAlertGroup', '17', 'Индикаторы'), ('prtAlertGroup', '18', 'Предупреждения'),
    ('prtAlertGroup', '30', 'Финишер'), ('prtAlertGroup', '31', 'Расходники финишера'),
    ('prtAlertTrainingLevel', '1', 'Другое'), ('prtAlertTrainingLevel', '2', 'Неизвестно'),
    ('prtAlertTrainingLevel', '3', 'Пользователь'), ('prtAlertTrainingLevel', '4', 'Обученный пользователь'),
    ('prtAlertTrainingLevel', '5', 'Сервисный инженер'), ('prtAlertTrainingLevel', '6', 'Администратор'),
    ('prtAlertTrainingLevel', '7', 'Вмешательство не требуется'),
    ('PrtAlertCode', '1', 'Другое'), ('PrtAlertCode', '2', 'Неизвестно'), ('PrtAlertCode', '3', 'Крышка открыта'),
    ('PrtAlertCode', '4', 'Крышка закрыта'), ('PrtAlertCode', '5', 'Блокировка открыта'),
    ('PrtAlertCode', '6', 'Блокировка закрыта'), ('PrtAlertCode', '7', 'Изменена конфигурация'),
    ('PrtAlertCode', '8', 'Замятие бумаги'), ('PrtAlertCode', '9', 'Блок отсутствует'),
    ('PrtAlertCode', '10', 'Ресурс блока почти исчерпан'), ('PrtAlertCode', '11', 'Ресурс блока исчерпан'),
    ('PrtAlertCode', '12', 'Блок почти пуст'), ('PrtAlertCode', '13', 'Блок пуст'),
    ('PrtAlertCode', '14', 'Блок почти заполнен'), ('PrtAlertCode', '15', 'Блок заполнен'),
    ('PrtAlertCode', '22', 'Блок отключён'), ('PrtAlertCode', '23', 'Энергосбережение'),
    ('PrtAlertCode', '24', 'Прогрев'), ('PrtAlertCode', '30', 'Неустранимый сбой блока'),
    ('PrtAlertCode', '501', 'Дверца открыта'), ('PrtAlertCode', '502', 'Дверца закрыта'),
    ('PrtAlertCode', '503', 'Включение'), ('PrtAlertCode', '504', 'Выключение'),
    ('PrtAlertCode', '507', 'Готов к печати'), ('PrtAlertCode', '801', 'Нет лотка подачи'),
    ('PrtAlertCode', '807', 'В лотке мало бумаги'), ('PrtAlertCode', '808', 'Лоток пуст'),
    ('PrtAlertCode', '809', 'Требуется смена бумаги'), ('PrtAlertCode', '901', 'Нет выходного лотка'),
    ('PrtAlertCode', '902', 'Выходной лоток почти заполнен'), ('PrtAlertCode', '903', 'Выходной лоток заполнен'),
    ('PrtAlertCode', '1001', 'Низкая температура фьюзера'), ('PrtAlertCode', '1002', 'Перегрев фьюзера'),
    ('PrtAlertCode', '1101', 'Тонер закончился'), ('PrtAlertCode', '1102', 'Чернила закончились'),
    ('PrtAlertCode', '1104', 'Тонер заканчивается'), ('PrtAlertCode', '1105', 'Чернила заканчиваются'),
    ('PrtAlertCode', '1107', 'Бункер отработанного тонера почти заполнен'),
    ('PrtAlertCode', '1109', 'Бункер отработанного тонера заполнен'),
    ('PrtAlertCode', '1111', 'Ресурс фотобарабана почти исчерпан'),
    ('PrtAlertCode', '1112', 'Ресурс фотобарабана исчерпан'), ('PrtAlertCode', '1113', 'Девелопер заканчивается'),
    ('PrtAlertCode', '1114', 'Девелопер закончился'), ('PrtAlertCode', '1115', 'Нет тонер-картриджа'),
    ('PrtAlertCode', '1301', 'Нет лотка в тракте бумаги'),
    ('PrtAlertCode', '1304', 'Двусторонняя печать на этом носителе невозможна')
ON CONFLICT ("group", idInGroup) DO NOTHING;

INSERT INTO properties (parameter, prop_value) VALUES
    ('eyeprint.supplies.critical.val', '10'),
    ('eyeprint.supplies.email.for.info', ''),
    ('alertSupp', '10')
ON CONFLICT (parameter) DO NOTHING;
